package kd.fi.cas.formplugin.mobile.recclaim.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.RecClaimMobListFilterProvider;
import kd.fi.cas.formplugin.mobile.recclaim.constant.SubscriptEnum;

/**
 * Helpers of the mobile claim lists: notice filters per tab, refreshing the pages above, and the
 * records kept per user.
 */
public class RecClaimNoticeMobUtils {

    private static final String NOTICE_TAB_PAGE = "cas_claimnotice_m";
    private static final String UNDO_PAGE = "undo_page";
    private static final String PENDING_PAGE = "pending_page";
    private static final List<String> NOTICE_TABS = Arrays.asList(UNDO_PAGE, PENDING_PAGE, "ignore_page");
    private static final String STATUS_FILTER_CACHE = "pageCache_announceStatusFilter";

    /**
     * The notices the list of this list type shows: the common filter, the tab's filter for a notice
     * tab, and the claim statuses the list caches.
     */
    public static QFilter getQFilter(IFormView view, String listType) {
        QFilter filter = RecClaimMobListFilterProvider.getClaimNoticeCommonFilter(true);
        if (NOTICE_TABS.contains(listType)) {
            filter.and(RecClaimMobListFilterProvider.getClaimNoticeTabFilter(listType));
        }
        String statuses = view.getPageCache().get(STATUS_FILTER_CACHE);
        if (StringUtils.isNotEmpty(statuses)) {
            filter.and("claimstatus", "in", statuses.split(","));
        }
        return filter;
    }

    /**
     * Refreshes the nearest view above with this form id and sends the change to the client.
     */
    public static void refreshTargetParentPage(IFormView view, String targetFormId) {
        IFormView parent = ancestor(view, targetFormId);
        if (parent != null) {
            parent.invokeOperation("refresh");
            view.sendFormAction(parent);
        }
    }

    /**
     * Refreshes the list page of each tab under the nearest tab page with this form id; the list
     * keeps its page id in the tab page's cache under the form id plus its list type.
     */
    public static void refreshTab(IFormView view, String tabPageFormId, List<String> tabKeys) {
        IFormView tabPage = ancestor(view, tabPageFormId);
        if (tabPage == null) {
            return;
        }
        for (String tabKey : tabKeys) {
            String pageId = tabPage.getPageCache().get(tabPageFormId + tabKey);
            IFormView listView = pageId == null ? null : view.getView(pageId);
            if (listView != null) {
                listView.invokeOperation("refresh");
                view.sendFormAction(listView);
            }
        }
    }

    /** The nearest view above with this form id, or null. */
    private static IFormView ancestor(IFormView view, String formId) {
        IFormView parent = view.getParentView();
        while (parent != null && !formId.equals(parent.getFormShowParameter().getFormId())) {
            parent = parent.getParentView();
        }
        return parent;
    }

    public static boolean isFromNoticeTabPage(IFormView view) {
        IFormView parent = view.getParentView();
        return parent != null && NOTICE_TAB_PAGE.equals(parent.getFormShowParameter().getFormId());
    }

    public static String getTabDescByTabKey(String tabKey) {
        if (UNDO_PAGE.equals(tabKey)) {
            return ResManager.loadKDString("Unhandled", "RecClaimNoticeMobUtils_0", "fi-cas-mobile");
        }
        if (PENDING_PAGE.equals(tabKey)) {
            return ResManager.loadKDString("Later", "RecClaimNoticeMobUtils_1", "fi-cas-mobile");
        }
        return ResManager.loadKDString("Ignored", "RecClaimNoticeMobUtils_2", "fi-cas-mobile");
    }

    /**
     * The first row of each id, in order.
     */
    public static List<DynamicObject> distinctByPrimaryKey(DynamicObjectCollection rows) {
        Set<Long> seen = new HashSet<>();
        return rows.stream().filter(row -> seen.add(row.getLong("id"))).collect(Collectors.toList());
    }

    /**
     * Keeps, for the current user, the highest claimer row id (entryentity1.id) of the undo tab, counted as
     * the notice list counts it: the first claimer row of each notice, skipping rows meant for another user.
     */
    public static void saveLastestClaimRecord() {
        long userId = Long.parseLong(RequestContext.get().getUserId());
        QFilter undoFilter = RecClaimMobListFilterProvider.getClaimNoticeTabFilter(UNDO_PAGE)
                .and(RecClaimMobListFilterProvider.getClaimNoticeCommonFilter(true));
        DynamicObjectCollection rows = QueryServiceHelper.query("cas_claimannounce",
                "id,entryentity1.id,entryentity1.claimtype,entryentity1.claimtypeid", new QFilter[]{undoFilter});
        long lastestId = distinctByPrimaryKey(rows).stream()
                .filter(row -> row.getLong("entryentity1.claimtype") != 1L || row.getLong("entryentity1.claimtypeid") == userId)
                .mapToLong(row -> row.getLong("entryentity1.id")).max().orElse(0L);
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("cas_claim_subscriptcache");
        record.set("userid", userId);
        record.set("lastestid", lastestId);
        record.set("type", SubscriptEnum.UNDO_NOTICE.getCode());
        try (TXHandle tx = TX.requiresNew()) {
            DeleteServiceHelper.delete("cas_claim_subscriptcache", new QFilter[]{new QFilter("userid", "=", userId)
                    .and("type", "=", SubscriptEnum.UNDO_NOTICE.getCode())});
            SaveServiceHelper.save(new DynamicObject[]{record});
        }
    }

    /**
     * Those of the claim bills that the workflow rejected back to the submitter.
     */
    public static Set<Long> getBillRejectedInWf(Set<Long> claimBillIds) {
        String[] keys = claimBillIds.stream().map(String::valueOf).toArray(String[]::new);
        return WorkflowServiceHelper.getRejectedBusinessKeys(keys).stream().map(Long::valueOf).collect(Collectors.toSet());
    }
}
