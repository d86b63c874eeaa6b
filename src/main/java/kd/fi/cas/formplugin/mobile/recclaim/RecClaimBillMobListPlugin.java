/*
 * Drives a mobile list of receipt-claim bills (cas_claimbill), where the tab shown comes from the
 * custom parameter listType. The list filter joins a per-tab condition, the bill statuses held in
 * the page cache and an optional payer-name search. A nested data provider fills each page: it
 * swaps between the list and an empty panel, turns payer ids into names, sets the workflow flag
 * and writes the next auditor. After refresh, submit, audit or delete the plugin updates the
 * parent tab's count or opens a result form. After a submit with no workflow forecast it either
 * audits the bill at once or shows a confirm dialog, whose button click returns through
 * customEvent.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.operate.Submit;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.MobileSearchCancelListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.MobileSearch;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.constant.SubscriptEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.BillStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimPaymentTypeEnum;
import kd.fi.cas.formplugin.mobile.recclaim.helper.CasServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.operation.CustomCtrlPropHelper;
import kd.fi.cas.formplugin.mobile.recclaim.operation.RecClaimBillOperationHelper;
import kd.fi.cas.formplugin.mobile.recclaim.result.InvokeResult;
import kd.fi.cas.formplugin.mobile.recclaim.temp.TempPush;
import kd.fi.cas.formplugin.mobile.recclaim.utils.CastUtils;
import kd.fi.cas.formplugin.mobile.recclaim.utils.EmptyUtil;
import kd.fi.cas.formplugin.mobile.recclaim.utils.RecClaimNoticeMobUtils;

/**
 * Also listens for cancel on the mobile search box, so that cancel() can reset the search flag
 * used by the empty-page display.
 */
public class RecClaimBillMobListPlugin extends AbstractMobListPlugin implements MobileSearchCancelListener {

	private static final Log log = LogFactory.getLog(RecClaimBillMobListPlugin.class);

    /**
     * Used both as the custom form parameter name and as a page-cache key, because the data
     * provider can reach the page cache but has no helper to read form parameters.
     */
    public static final String LIST_TYPE = "listType";
    /**
     * Page-cache key for the selected bill-status codes, joined with commas such as "A,B,C";
     * getQFilter reads it to build the status condition.
     */
    private static final String PAGE_CACHE_ANNOUNCE_STATUS_FILTER = "pageCache_announceStatusFilter";
    /**
     * Passed as the algorithm key when the tab-count DataSet is queried.
     */
    private static final String ALGO = "kd.fi.cas.formplugin.mobile.recclaim.RecClaimBillMobListPlugin";
    /**
     * Number of status choices on the in-progress page (pagetype "2"); when the selection has this
     * many entries, the label shows the all-statuses text.
     */
    private static final int DOING_PAGE_TOTAL_FILTER_STATUS_COUNT = 3;
    /**
     * Number of status choices on any other page; compared in the same way as the in-progress
     * count.
     */
    private static final int DONE_PAGE_TOTAL_FILTER_STATUS_COUNT = 2;
    /**
     * Key of the list control, hidden by the data provider when a page comes back with no rows.
     */
    private static final String C_LIST_TAG = "billlistap";
    /**
     * Key of the empty-data panel, shown in place of the list when there are no rows.
     */
    private static final String C_EMPTY_LIST_PANEL_TAG = "flexpanel";
    /**
     * Page-cache flag set to "true" when search text changes and "false" on search cancel; it
     * picks the empty-page picture and text.
     */
    private static final String DO_SEARCH_TAG = "DO_SEARCH";
    /**
     * Page-cache key for the id of the bill whose auto-audit dialog is open; doOk acts only when
     * the dialog's id matches it.
     */
    private static final String AUTO_AUDIT_BILL_ID_TAG = "AUTO_AUDIT_BILL_ID";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // The list type is cached here, before data binding, so that
        // ClaimHandleListDataProvider.getData can read it from the page cache later.
        super.beforeBindData(e);
        String listType = getListType();
        this.getView().getPageCache().put(LIST_TYPE, listType);

        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            // Registers this page's id in the parent's cache under a key such as
            // "cas_mine_claimtabdoing", one entry per list type, so the parent can find each tab's
            // list page.
            parentView.getPageCache().put("cas_mine_claim" + listType, this.getView().getPageId());
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 刷新上层首页
        RecClaimNoticeMobUtils.refreshTargetParentPage(this.getView(), "cas_index_m");
    }

    @Override
    public void registerListener(EventObject e) {
        // The status panel needs a click listener for click() to run, and the cancel listener
        // makes cancel() receive search-box cancels.
        super.registerListener(e);
        this.addClickListeners("flex_status_selected");
        ((MobileSearch) this.getControl("mobilesearchap")).addMobileSearchCancelListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Control) {
            Control control = (Control) source;
            String key = control.getKey();
            if ("flex_status_selected".equals(key)) {
                String curFilterStr = getPageCache().get(PAGE_CACHE_ANNOUNCE_STATUS_FILTER);
                // The current codes are passed along so the picker can open with them selected;
                // its result comes back in closedCallBack with the action id
                // cas_claim_m_status_select.
                RecClaimPageJumpHandler.showAnnounceListStatusFilterPage(this, curFilterStr);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        if ("cas_claim_m_status_select".equals(actionId)) {
            // The picker returns pairs of [status code, display label]. The status must be cached
            // before refresh, since the refresh rebuilds the filter from the cache through
            // setFilter and getQFilter.
            List<String[]> returnData = (List<String[]>) evt.getReturnData();
            // 设置下状态筛选
            setStatusFilter(returnData);
            // 重置filter
            refresh();
        }
    }

    /**
     * Runs the list's own refresh operation, which also triggers the refresh branch of
     * afterDoOperation and so updates the parent tab count.
     */
    private void refresh() {
        IFormView view = this.getView();
        view.invokeOperation("refresh");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult result = args.getOperationResult();
        String operateKey = args.getOperateKey();
        if ("refresh".equals(operateKey)) {
            // Only successful submit, audit and delete are followed up; a refresh always recounts
            // the parent tab.
            this.setParentTabBillCount();
        } else if ("submit".equals(operateKey) && result.isSuccess()) {

            // The list's focused row is the bill that was submitted; its key is read as a string.
            Submit source = (Submit) args.getSource();
            String id = source.getListFocusRow().getPrimaryKeyValue().toString();
            // Inside the cas_recclaim_m page tree no result form is shown. The thread only pauses
            // for 1.5 seconds when the workflow forecast returns entries.
            if (isFromOldPage(getView())) {
                List<Map<String, Object>> maps = RecClaimBillOperationHelper.forecastWorkflow(id);
                if (!CollectionUtils.isEmpty(maps)) {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {

                    }
                }
            } else {
                if (StringUtils.isNotBlank(id)) {
                    submitAfterDo(id);
                }
            }
        } else if (StringUtils.equals("audit", operateKey) && result.isSuccess()) {
            // Audit follows the same path as submit, but always goes straight to the result form
            // through auditAfterDo.
            DefaultEntityOperate operate = (DefaultEntityOperate) args.getSource();
            String id = operate.getListFocusRow().getPrimaryKeyValue().toString();
            if (StringUtils.isNotBlank(id)) {
                auditAfterDo(id);
            }
        } else if (StringUtils.equals("delete", operateKey) && result.isSuccess()) {
            setParentTabBillCount();
        }
    }

    /**
     * Walks from the given view up through each parent until there are none. It returns TRUE as
     * soon as any view's entity id is cas_recclaim_m, so a list whose parent or grandparent is
     * that page counts as inside it.
     */
    private Boolean isFromOldPage(IFormView view){
        IFormView tempView = view;
        Boolean isSourceOldPage = Boolean.FALSE;
        for(;;){
            if(tempView == null){
                break;
            }
            if(StringUtils.equals("cas_recclaim_m",tempView.getEntityId())){
                isSourceOldPage = Boolean.TRUE;
                break;
            }
            tempView = tempView.getParentView();
        }
        return isSourceOldPage;
    }

    private void showOperationForm(String pagetype, String billno) {
        // Result forms are not shown when the list sits anywhere under cas_recclaim_m.
        if(isFromOldPage(getView())){
            return;
        }
        RecClaimBillMobBillPlugin.showOperationForm(pagetype, billno, this);
    }

    /**
     * Runs only when the direct parent is cas_recclaim_m. It counts bills with the same tab filter
     * the list uses (without the search condition) and writes the count into the parent's tab
     * title.
     */
    private void setParentTabBillCount() {
        IFormView parentView = getView().getParentView();
        if (parentView == null) {
            return;
        }
        if (!"cas_recclaim_m".equals(parentView.getEntityId())) {
            return;
        }
        DataSet dataSet = QueryServiceHelper.queryDataSet(ALGO, "cas_claimbill", "id", new QFilter[]{getQFilter()}, null);
        int dataCount;
        try {
            // The DataSet is closed in finally so it is released even when count throws.
            dataCount = dataSet.count("id", false);
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        String[] tabInfo = null;
        String listType = getListType();
        // Only the in-progress and done tabs have a counted title; for any other list type tabInfo
        // stays null and nothing changes.
        if ("tabdoing".equals(listType)) {
            tabInfo = new String[]{"tabdoing",
                    ResManager.loadKDString("处理中", "RecClaimBillMobListPlugin_0", "fi-cas-mobile")};
        } else if ("tabdone".equals(listType)) {
            tabInfo = new String[]{"tabdone",
                    ResManager.loadKDString("已完成", "RecClaimBillMobListPlugin_1", "fi-cas-mobile")};
        }

        if (tabInfo == null) {
            return;
        }
        String tabKey = tabInfo[0];
        String tabDesc = tabInfo[1];
        TabPage tabPage = parentView.getControl(tabKey);
        if (tabPage != null) {
            // Counts of 100 or more are capped in the title: 120 shows "(99+)", 99 shows "(99)", 0
            // shows "(0)".
            LocaleString lString = new LocaleString(tabDesc + "(" + (dataCount >= 100 ? "99+" : dataCount) + ")");
            tabPage.setText(lString);
            // 刷新父页面
            this.getView().getParentView().updateView(tabKey);
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Sets the first status filter for each tab. In-progress starts with codes A, B and C,
        // which gives "A,B,C"; three entries equal the in-progress total, so the label shows the
        // all-statuses text. Tabs not named here cache no status filter, so getQFilter adds no
        // status condition for them.
        super.afterCreateNewData(e);
        String listType = getListType();
        List<String[]> statusInfos = new ArrayList<>();
        if ("tabdoing".equals(listType)) {
            // pagetype must be set before the total count is read on the following lines, because
            // the total depends on it.
            this.getModel().setValue("pagetype", "2");
            statusInfos.add(new String[]{"A", ResManager.loadKDString("暂存", "RecClaimBillMobListPlugin_2", "fi-cas-mobile")});
            statusInfos.add(new String[]{"B", ResManager.loadKDString("已提交", "RecClaimBillMobListPlugin_3", "fi-cas-mobile")});
            statusInfos.add(new String[]{"C", ResManager.loadKDString("已审核", "RecClaimBillMobListPlugin_4", "fi-cas-mobile")});
            String statusCacheStr = statusInfos.stream().map(v -> v[0]).collect(Collectors.joining(","));
            Integer totalStatusCount = StringUtils.equals((String) getModel().getValue("pagetype"), "2") ? DOING_PAGE_TOTAL_FILTER_STATUS_COUNT : DONE_PAGE_TOTAL_FILTER_STATUS_COUNT;
            String statusAliasStr = statusInfos.size() == totalStatusCount ? ResManager.loadKDString("全部状态", "RecClaimBillMobListPlugin_6", "fi-cas-mobile") : statusInfos.stream().map(v -> v[1]).collect(Collectors.joining("；"));
            ((Label) this.getControl("label_status")).setText(statusAliasStr);
            getPageCache().put(PAGE_CACHE_ANNOUNCE_STATUS_FILTER, statusCacheStr);
        } else if ("tabdone".equals(listType)) {
            statusInfos.add(new String[]{"C", ResManager.loadKDString("已审核", "RecClaimBillMobListPlugin_4", "fi-cas-mobile")});
            statusInfos.add(new String[]{"H", ResManager.loadKDString("作废", "RecClaimBillMobListPlugin_5", "fi-cas-mobile")});
            // Set after the status list is built but before it is read, so the total used is the
            // done-page count: 2 entries against a total of 2 gives the all-statuses text and the
            // cached string "C,H".
            this.getModel().setValue("pagetype", "3");
            String statusCacheStr = statusInfos.stream().map(v -> v[0]).collect(Collectors.joining(","));
            Integer totalStatusCount = StringUtils.equals((String) getModel().getValue("pagetype"), "2") ? DOING_PAGE_TOTAL_FILTER_STATUS_COUNT : DONE_PAGE_TOTAL_FILTER_STATUS_COUNT;
            String statusAliasStr = statusInfos.size() == totalStatusCount ? ResManager.loadKDString("全部状态", "RecClaimBillMobListPlugin_6", "fi-cas-mobile") : statusInfos.stream().map(v -> v[1]).collect(Collectors.joining("；"));
            ((Label) this.getControl("label_status")).setText(statusAliasStr);
            getPageCache().put(PAGE_CACHE_ANNOUNCE_STATUS_FILTER, statusCacheStr);
        } else if (StringUtils.equals("tabrejected", listType)) {
            // 缓存已被驳回的单据
            saveLastestRejectedRecord();
        }
    }

    /**
     * 记录最新的已驳回单据
     */
    private void saveLastestRejectedRecord() {
        // Picks bills the current user created or audited. A bill is kept if it has a reject
        // reason, or if it is still saved (draft) and workflow reports it as rejected. Each kept
        // bill becomes one cas_claim_subscriptcache record holding the user id, the bill id and
        // the REJECT_BILL type.
        QFilter userFilter = new QFilter("creator", "=", Long.valueOf(RequestContext.get().getUserId()))
                .or("auditor", "=", Long.valueOf(RequestContext.get().getUserId()));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("cas_claimbill", "id,billstatus,rejectreason", new QFilter[]{userFilter});
        List<Long> billWithWorkFlowIds = getBillWithWorkFlowIds();
        List<DynamicObject> subscriptRecordsOfRejectedBill = dynamicObjects.stream().filter(dy -> {
            Boolean rejectNotEmpty = StringUtils.isNotBlank(dy.getString("rejectreason"));
            Boolean saveAndIsRecorded = StringUtils.equals(BillStatusEnum.SAVE.getValue(), dy.getString("billstatus")) && billWithWorkFlowIds.contains(dy.getLong("id"));
            return rejectNotEmpty || saveAndIsRecorded;
        }).map(dy -> {
            DynamicObject categoryObject = BusinessDataServiceHelper.newDynamicObject("cas_claim_subscriptcache");
            categoryObject.set("userid", Long.valueOf(RequestContext.get().getUserId()));
            categoryObject.set("lastestid", dy.getString("id"));
            categoryObject.set("type", SubscriptEnum.REJECT_BILL.getCode());
            return categoryObject;
        }).collect(Collectors.toList());
        // 先删除旧记录，再批量保存
        try (TXHandle tx = TX.requiresNew()) {
            DeleteServiceHelper.delete("cas_claim_subscriptcache", new QFilter[]{new QFilter("userid", "=", Long.valueOf(RequestContext.get().getUserId()))
                    .and("type", "=", SubscriptEnum.REJECT_BILL.getCode())});
            SaveServiceHelper.save(subscriptRecordsOfRejectedBill.toArray(new DynamicObject[]{}));
        }
    }

    /**
     * Collects the user's saved (draft) bills, as creator or auditor, and returns those that
     * getBillRejectedInWf reports as rejected in workflow.
     */
    private List<Long> getBillWithWorkFlowIds() {
        QFilter userFilter = new QFilter("creator", "=", Long.valueOf(RequestContext.get().getUserId()))
                .or("auditor", "=", Long.valueOf(RequestContext.get().getUserId()));
        QFilter filter = userFilter.and("billstatus", "=", BillStatusEnum.SAVE.getValue());
        Set<Long> drafts = QueryServiceHelper.query("cas_claimbill", "id", new QFilter[]{filter}).stream().map(v -> v.getLong("id")).collect(Collectors.toSet());
        return new ArrayList<>(RecClaimNoticeMobUtils.getBillRejectedInWf(drafts));
    }

    /**
     * Caches the chosen codes and sets the label. Example: on the in-progress page (pagetype "2"),
     * choosing A and C caches "A,C", and because 2 is not 3 the label shows both labels joined by
     * a full-width semicolon. An empty choice caches an empty string, so getQFilter adds no status
     * condition and the label is blank.
     */
    private void setStatusFilter(List<String[]> statusInfos) {
        String statusCacheStr = statusInfos.stream().map(v -> v[0]).collect(Collectors.joining(","));
        Integer totalStatusCount = StringUtils.equals((String) getModel().getValue("pagetype"), "2") ? DOING_PAGE_TOTAL_FILTER_STATUS_COUNT : DONE_PAGE_TOTAL_FILTER_STATUS_COUNT;
        String statusAliasStr = statusInfos.size() == totalStatusCount ? ResManager.loadKDString("全部状态", "RecClaimBillMobListPlugin_6", "fi-cas-mobile") : statusInfos.stream().map(v -> v[1]).collect(Collectors.joining("；"));
        ((Label) this.getControl("label_status")).setText(statusAliasStr);
        getPageCache().put(PAGE_CACHE_ANNOUNCE_STATUS_FILTER, statusCacheStr);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // The search condition is ORed onto the first filter already present, so typed text can
        // also match bills by payer name; the tab filter is then added as its own condition.
        if (!CollectionUtils.isEmpty(e.getQFilters())) {
            e.getQFilters().get(0).or(getPayerBaseFilter());
        }
        e.getQFilters().add(getQFilter());
    }

    /**
     * Builds the tab condition from RecClaimMobListFilterProvider. A non-empty cached status
     * string narrows it to billstatus in those codes, and bills with multireceivingtype TRUE are
     * excluded. An unknown list type returns null.
     */
    private QFilter getQFilter() {
        QFilter filter = null;
        switch (getListType()) {
            case "tabdoing":
                filter = RecClaimMobListFilterProvider.getClaimBillDoingFilter();
                break;
            case "tabdone":
                filter = RecClaimMobListFilterProvider.getClaimBillDoneFilter();
                break;
            case "tabrough":
                filter = RecClaimMobListFilterProvider.getClaimBillDraftFilter();
                break;
            case "tabrejected":
                filter = RecClaimMobListFilterProvider.getClaimBillRejectedFilter();
                break;
            case "tabongoing":
                filter = RecClaimMobListFilterProvider.getClaimBillOngoingFilter();
                break;
            case "tabconfirmed":
                filter = RecClaimMobListFilterProvider.getClaimBillConfirmedFilter();
                break;
            default:

                break;
        }
        if (filter == null) {
            return null;
        }
        String statusFilterStr = getPageCache().get(PAGE_CACHE_ANNOUNCE_STATUS_FILTER);
        if (!StringUtils.isEmpty(statusFilterStr)) {
            filter = filter.and("billstatus", "in", statusFilterStr.split(","));
        }
        // 过滤掉一打多收款的单据
        filter.and(new QFilter("multireceivingtype", "!=", Boolean.TRUE));
        return filter;
    }

    /**
     * Returns an empty string when the parameter is absent, which keeps getQFilter's switch from
     * failing, since a switch on a null String throws NullPointerException.
     */
    private String getListType() {
        String listType = (String) this.getView().getFormShowParameter().getCustomParam(LIST_TYPE);
        return listType == null ? "" : listType;
    }

    private QFilter getPayerBaseFilter() {
        // An empty search box returns null, so setFilter has no payer condition to OR in.
        String searchStr = ((MobileSearch) this.getView().getControl("mobilesearchap")).getText();
        if (StringUtils.isEmpty(searchStr)) {
            return null;
        }
        // The text is matched as a substring of names in customers, suppliers, organizations and
        // users. A bill matches when its recpayer is in any of the four id lists; for example
        // "abc" becomes the pattern "%abc%".
        List<String> customerIds = QueryServiceHelper.query("bd_customer", "id", new QFilter("name", "like", "%" + searchStr + "%").toArray()).stream().map(dy -> dy.getString("id")).collect(Collectors.toList());
        List<String> supplierIds = QueryServiceHelper.query("bd_supplier", "id", new QFilter("name", "like", "%" + searchStr + "%").toArray()).stream().map(dy -> dy.getString("id")).collect(Collectors.toList());
        List<String> orgIds = QueryServiceHelper.query("bos_org", "id", new QFilter("name", "like", "%" + searchStr + "%").toArray()).stream().map(dy -> dy.getString("id")).collect(Collectors.toList());
        List<String> userIds = QueryServiceHelper.query("bos_user", "id", new QFilter("name", "like", "%" + searchStr + "%").toArray()).stream().map(dy -> dy.getString("id")).collect(Collectors.toList());
        return new QFilter("recpayer", "in", customerIds).or("recpayer", "in", supplierIds).or("recpayer", "in", orgIds).or("recpayer", "in", userIds);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // change and adjust are handled by the helpers below, which always cancel the standard
        // operation and, if checks pass, run a push instead.
        if ("change".equals(operateKey)) {
            beforeDoChange(args);
        } else if ("adjust".equals(operateKey)) {
            beforeDoAdjust(args);
        } else if ("delete".equals(operateKey)) {
            // 删除关联通知的分类记录
            Object idObject = null;
            // The focused row is preferred; if there is none, the first selected row is used. With
            // neither, the delete goes ahead without clearing any category records.
            ListSelectedRow listFocusRow = operate.getListFocusRow();
            ListSelectedRowCollection listSelectedData = operate.getListSelectedData();
            log.info("listFocusRow : " + listFocusRow + "-------listSelectedData : " + (listSelectedData == null ? "null" : listSelectedData.toString()));
            if (listFocusRow != null) {
                idObject = listFocusRow.getPrimaryKeyValue();
            } else if (listSelectedData != null && !listSelectedData.isEmpty()) {
                idObject = listSelectedData.get(0).getPrimaryKeyValue();
            }

            if(idObject == null) {
                return;
            }
            long id = Long.parseLong(idObject.toString());
            // The announcement is found through the claim's claimno matched against the
            // announcement billno. This runs before the delete so the claim can still be read, and
            // only the current user's cas_claim_category records for that announcement are
            // removed.
            DynamicObject claimBill = QueryServiceHelper.queryOne("cas_claimbill", "id,claimno", new QFilter[]{new QFilter("id", "=", id)});
            DynamicObject annoBill = null;
            if (claimBill != null && StringUtils.isNotBlank(claimBill.getString("claimno"))) {
                annoBill = QueryServiceHelper.queryOne("cas_claimannounce", "id", new QFilter[]{new QFilter("billno", "=", claimBill.getString("claimno"))});
            }
            if (annoBill != null) {
                DeleteServiceHelper.delete("cas_claim_category", new QFilter[]{new QFilter("userid", "=", Long.valueOf(RequestContext.get().getUserId())).and("noticeid", "=", annoBill.get("id"))});
            }
        } else if ("submit".equals(operateKey)) {
            // Required fields are checked from stored data, so a bill with a missing value is
            // stopped before the submit starts.
            validateMustInputField(args);
        }
    }

    private boolean beforeDoAdjust(BeforeDoOperationEventArgs args) {
        // The focused row's key is checked by CasServiceHelper.beforeAdjust. On failure with a
        // recentDateId, that bill's form is opened together with the message; on failure without
        // it, only the message is shown. In both cases the standard operation is cancelled.
        IListView view = (IListView) getView();
        Object claimBillPk = view.getFocusRowPkId();
        // 校验
        InvokeResult ret = CasServiceHelper.beforeAdjust(claimBillPk);
        if (!ret.isSuccess()) {
            if (ret.get("recentDateId") != null) {
                RecClaimPageJumpHandler.showClaimBillForm(this, ret.get("recentDateId"));
                view.showTipNotification(ret.getMsg());
                args.setCancel(true);
            } else {
                getView().showTipNotification(ret.getMsg());
                args.setCancel(true);
            }
            return false;
        }

        // The operation is cancelled even on success, because the adjust is carried out by
        // TempPush on a single row built from the focused key.
        args.setCancel(true);
        List<ListSelectedRow> selectedRows = new ArrayList<>();
        ListSelectedRow srcBill = new ListSelectedRow(claimBillPk);
        selectedRows.add(srcBill);
        new TempPush().pushClaimBill(this, selectedRows, args);
        return true;
    }

    /**
     * Same flow as beforeDoAdjust, but the check is beforeChangeClaimBill and the push gets every
     * selected row rather than just the focused one.
     */
    private boolean beforeDoChange(BeforeDoOperationEventArgs args) {
        IListView view = (IListView) getView();
        Object claimBillPk = view.getFocusRowPkId();
        // 校验
        InvokeResult ret = CasServiceHelper.beforeChangeClaimBill(claimBillPk);
        if (!ret.isSuccess()) {
            if (ret.get("recentDateId") != null) {
                RecClaimPageJumpHandler.showClaimBillForm(this, ret.get("recentDateId"));
                view.showTipNotification(ret.getMsg());
                args.setCancel(true);
            } else {
                getView().showTipNotification(ret.getMsg());
                args.setCancel(true);
            }
            return false;
        }
        args.setCancel(true);
        ListSelectedRowCollection selectedRows = view.getSelectedRows();
        new TempPush().pushClaimBill(this, selectedRows, args);
        return true;
    }

    private void validateMustInputField(BeforeDoOperationEventArgs args) {
        // Reads the four required fields for the current row from the database, not from the list
        // row.
        ListSelectedRow currentSelectedRowInfo = ((AbstractListView) this.getView()).getCurrentSelectedRowInfo();
        DataSet dataSet = QueryServiceHelper.queryDataSet(RecClaimBillMobListPlugin.class.getName(), "cas_claimbill", "bizdate,recpaytype,paymenttype,recpayer",
                new QFilter("id", "=", currentSelectedRowInfo.getPrimaryKeyValue()).toArray(), null);
        DynamicObjectCollection dynamicObjects = ORM.create().toPlainDynamicObjectCollection(dataSet);
        dataSet.close();
        DynamicObject dynamicObject = dynamicObjects.get(0);
        Date bizDate = dynamicObject.getDate("bizdate");
        Long recPayType = dynamicObject.getLong("recpaytype");
        String paymentType = dynamicObject.getString("paymenttype");
        String recPayer = dynamicObject.getString("recpayer");
        StringBuilder builder = new StringBuilder();
        boolean isCancel = false;
        if (bizDate == null) {
            builder.append(ResManager.loadKDString("\"业务日期\"", "RecClaimBillMobListPlugin_17", "fi-cas-mobile")).append("、");
            isCancel = true;
        }
        // A receipt type id of 0 counts as not filled in.
        if (recPayType == 0L) {
            builder.append(ResManager.loadKDString("\"收款类型\"", "RecClaimBillMobListPlugin_18", "fi-cas-mobile")).append("、");
            isCancel = true;
        }
        if (StringUtils.isBlank(paymentType)) {
            builder.append(ResManager.loadKDString("\"付款人类型\"", "RecClaimBillMobListPlugin_19", "fi-cas-mobile")).append("、");
            isCancel = true;
        }
        if (StringUtils.isBlank(recPayer)) {
            builder.append(ResManager.loadKDString("\"付款人\"", "RecClaimBillMobListPlugin_20", "fi-cas-mobile")).append("、");
            isCancel = true;
        }
        if (isCancel) {
            // Each missing field name is followed by the separator "、", and substring drops the
            // last one. With the business date and the payer missing, the two quoted names are
            // joined by a single "、" inside the message, and the submit is cancelled.
            this.getView().showTipNotification(String.format(ResManager.loadKDString("请填写%s。", "RecClaimBillMobListPlugin_16", "fi-cas-mobile"), builder.substring(0, builder.length() - 1)));
            args.setCancel(true);
        }
    }

    @Override
    public void mobileSearchTextChange(MobileSearchTextChangeEvent args) {
        super.mobileSearchTextChange(args);
        // Marks that a search is in use, so an empty result shows the no-search-result picture
        // instead of the no-data one.
        this.getPageCache().put(DO_SEARCH_TAG, "true");
    }

    @Override
    public void cancel() {
        this.getPageCache().put(DO_SEARCH_TAG, "false");
    }

    @Override
    public void afterPushDownRefresh(AfterMobileListPushDownRefreshEvent evt) {
        // A pull-down refresh recounts the parent tab and then updates the whole view.
        super.afterPushDownRefresh(evt);
        setParentTabBillCount();
        this.getView().updateView();
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The custom provider gets this plugin so it can reach the view and page cache while
        // loading each page.
        args.setListDataProvider(new ClaimHandleListDataProvider(this));
    }

    /**
     * List data provider that post-processes each page of rows before display. It keeps the plugin
     * to switch controls and read the page cache.
     */
    static class ClaimHandleListDataProvider extends ListDataProvider {
        private final AbstractMobListPlugin plugin;

        ClaimHandleListDataProvider(AbstractMobListPlugin plugin) {
            this.plugin = plugin;
        }

        @Override
        public void setQFilters(List<QFilter> qFilters) {
            super.setQFilters(qFilters);
        }

        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            // The base provider fetches the page first; every later step edits those rows in
            // place.
            DynamicObjectCollection rows = super.getData(start, limit);

            // With no rows the empty panel is set up, the list is hidden and the empty rows are
            // returned without any name or auditor lookups.
            if (rows.isEmpty()) {
                // 空页面设置
                showEmptyDataPage(this.plugin);
                this.plugin.getView().setVisible(Boolean.FALSE, RecClaimBillMobListPlugin.C_LIST_TAG);
                this.plugin.getView().setVisible(Boolean.TRUE, RecClaimBillMobListPlugin.C_EMPTY_LIST_PANEL_TAG);
                return rows;
            } else {
                IFormView view = this.plugin.getView();
                view.setVisible(Boolean.FALSE, RecClaimBillMobListPlugin.C_EMPTY_LIST_PANEL_TAG);
                view.setVisible(Boolean.TRUE, RecClaimBillMobListPlugin.C_LIST_TAG);
            }

            IPageCache pageCache = this.plugin.getPageCache();
            // Reads the list type cached in beforeBindData.
            String listType = pageCache.get(LIST_TYPE);
            Set<Long> ids = rows.stream().map(dy -> Long.parseLong(dy.getPkValue().toString())).collect(Collectors.toCollection(HashSet::new));
            // On the ongoing and in-progress tabs, submitted bills get isconfireworkflow "1"
            // unless workflow reports them as rejected. On every other tab, all submitted bills on
            // the page get "0".
            if (StringUtils.equals(listType, "tabongoing") || StringUtils.equals(listType, "tabdoing")) {
                Set<Long> haveWFids = RecClaimNoticeMobUtils.getBillRejectedInWf(ids);
                ids.removeAll(haveWFids);
                updataWorkFlow(rows, ids, "1");
            } else {
                updataWorkFlow(rows, ids, "0");
            }

            // 获取客户id
            Set<Long> customerIds = rows.stream().filter(dy -> StringUtils.equals(ClaimPaymentTypeEnum.CUSTOMER.getValue(), dy.getString("paymenttype")) && EmptyUtil.isNotEmpty(dy.getString("recpayer"))).map(dy -> Long.valueOf(dy.getString("recpayer"))).collect(Collectors.toCollection(HashSet::new));
            DynamicObjectCollection customerColl = QueryServiceHelper.query(ClaimPaymentTypeEnum.CUSTOMER.getValue(), "id,name", new QFilter[]{new QFilter("id", "in", customerIds)});
            Map<String, String> customerMap;
            if (EmptyUtil.isNoEmpty(customerColl)) {
                customerMap = customerColl.stream().collect(Collectors.toMap(dy -> String.valueOf(dy.getLong("id")), dy -> dy.getString("name"), (d1, d2) -> d2));
            } else {
                customerMap = new HashMap<>();
            }
            // 获取供应商id
            Set<Long> supplierIds = rows.stream().filter(dy -> StringUtils.equals(ClaimPaymentTypeEnum.SUPPLIER.getValue(), dy.getString("paymenttype")) && EmptyUtil.isNotEmpty(dy.getString("recpayer"))).map(dy -> Long.valueOf(dy.getString("recpayer"))).collect(Collectors.toCollection(HashSet::new));
            DynamicObjectCollection supplierColl = QueryServiceHelper.query(ClaimPaymentTypeEnum.SUPPLIER.getValue(), "id,name", new QFilter[]{new QFilter("id", "in", supplierIds)});
            Map<String, String> supplierMap;
            if (EmptyUtil.isNoEmpty(supplierColl)) {
                supplierMap = supplierColl.stream().collect(Collectors.toMap(dy -> String.valueOf(dy.getLong("id")), dy -> dy.getString("name"), (d1, d2) -> d2));
            } else {
                supplierMap = new HashMap<>();
            }
            // 获取组织id
            Set<Long> orgIds = rows.stream().filter(dy -> StringUtils.equals(ClaimPaymentTypeEnum.ORG.getValue(), dy.getString("paymenttype")) && EmptyUtil.isNotEmpty(dy.getString("recpayer"))).map(dy -> Long.valueOf(dy.getString("recpayer"))).collect(Collectors.toCollection(HashSet::new));
            DynamicObjectCollection orgColl = QueryServiceHelper.query(ClaimPaymentTypeEnum.ORG.getValue(), "id,name", new QFilter[]{new QFilter("id", "in", orgIds)});
            Map<String, String> orgMap;
            if (EmptyUtil.isNoEmpty(orgColl)) {
                orgMap = orgColl.stream().collect(Collectors.toMap(dy -> String.valueOf(dy.getLong("id")), dy -> dy.getString("name"), (d1, d2) -> d2));
            } else {
                orgMap = new HashMap<>();
            }
            // 获取用户id
            Set<Long> userIds = rows.stream().filter(dy -> StringUtils.equals(ClaimPaymentTypeEnum.USER.getValue(), dy.getString("paymenttype")) && EmptyUtil.isNotEmpty(dy.getString("recpayer"))).map(dy -> Long.valueOf(dy.getString("recpayer"))).collect(Collectors.toCollection(HashSet::new));
            DynamicObjectCollection userColl = QueryServiceHelper.query(ClaimPaymentTypeEnum.USER.getValue(), "id,name", new QFilter[]{new QFilter("id", "in", userIds)});
            Map<String, String> userMap;
            if (EmptyUtil.isNoEmpty(userColl)) {
                userMap = userColl.stream().collect(Collectors.toMap(dy -> String.valueOf(dy.getLong("id")), dy -> dy.getString("name"), (d1, d2) -> d2));
            } else {
                userMap = new HashMap<>();
            }
            // recpayer is overwritten with the display name. An id with no name found becomes
            // null, and rows of any other payment type keep their raw value.
            for (DynamicObject row : rows) {
                String paymenttype = row.getString("paymenttype");
                String recpayer = row.getString("recpayer");
                if (StringUtils.equals(paymenttype, ClaimPaymentTypeEnum.CUSTOMER.getValue())) {
                    row.set("recpayer", customerMap.get(recpayer));
                } else if (StringUtils.equals(paymenttype, ClaimPaymentTypeEnum.SUPPLIER.getValue())) {
                    row.set("recpayer", supplierMap.get(recpayer));
                } else if (StringUtils.equals(paymenttype, ClaimPaymentTypeEnum.ORG.getValue())) {
                    row.set("recpayer", orgMap.get(recpayer));
                } else if (StringUtils.equals(paymenttype, ClaimPaymentTypeEnum.USER.getValue())) {
                    row.set("recpayer", userMap.get(recpayer));
                }
            }
            // Times the auditor lookup and writes the elapsed milliseconds to the log.
            long t1 = System.currentTimeMillis();
            List<String> pkId = new ArrayList<>();
            rows.forEach(v -> pkId.add(String.valueOf(v.getPkValue())));
            if (!pkId.isEmpty()) {
                RecClaimBillMobListPlugin.setNextAuditor(rows, pkId);
            }
            long t2 = System.currentTimeMillis();
            log.info("审核人数据加载B 用时： " + (t2 - t1) + "ms");
            return rows;
        }

        /**
         * Sets the flag only on submitted rows whose key is in ids; other rows keep their value.
         */
        private void updataWorkFlow(DynamicObjectCollection rows, Set<Long> ids, String val) {
            for (DynamicObject row : rows) {
                String billStatus = row.getString("billstatus");
                if (!StringUtils.isEmpty(billStatus) && StringUtils.equals(BillStatusEnum.SUBMIT.getValue(), billStatus)) {
                    if (ids.contains(row.getPkValue())) {
                        row.set("isconfireworkflow", val);
                    }
                }
            }
        }

        /**
         * Uses the search flag to choose between the no-search-result picture and text
         * (RecClaimBillMobListPlugin_8) and the no-data pair (RecClaimBillMobListPlugin_9). Any
         * value other than "true", including none, gives the no-data pair.
         */
        private void showEmptyDataPage(AbstractMobListPlugin plugin) {
            String doSearch = plugin.getPageCache().get(RecClaimBillMobListPlugin.DO_SEARCH_TAG);
            Image image = plugin.getView().getControl("imageap_search");
            Label label = plugin.getView().getControl("labelap_search");
            if ("true".equals(doSearch)) {
                image.setUrl("/images/mobile/emotion/skrl_ssbd_224_128.png");
                label.setText(ResManager.loadKDString("搜索不到结果", "RecClaimBillMobListPlugin_8", "fi-cas-mobile"));
            } else {
                image.setUrl("/images/mobile/emotion/cwy_zwsj_512_320.png");
                label.setText(ResManager.loadKDString("暂无数据", "RecClaimBillMobListPlugin_9", "fi-cas-mobile"));
            }
        }
    }

    /**
     * 反显下一步审核人，已提交且无审核人时显示待分配
     */
    public static void setNextAuditor(DynamicObjectCollection collection, List<String> pkId) {
        // Looks up auditor names for all given keys in one pass, then writes nextauditor on every
        // row.
        Map<String, String> auditorsNameMap = getNextAuditor(pkId);
        collection.forEach(v -> {
            String pkIdTemp = String.valueOf(v.getPkValue());
            String nextAuditor = auditorsNameMap.get(pkIdTemp);
            try {
                String billStatus = v.getString("billstatus");
                // A submitted bill with no forecast name shows the pending text
                // (RecClaimBillMobListPlugin_10). Any other row whose name is still null shows the
                // none text (RecClaimBillMobListPlugin_11).
                if (StringUtils.isEmpty(nextAuditor) && !StringUtils.isEmpty(billStatus) && StringUtils.equals(BillStatusEnum.SUBMIT.getValue(), billStatus)) {
                    nextAuditor = ResManager.loadKDString("待分配", "RecClaimBillMobListPlugin_10", "fi-cas-mobile");
                }
            } catch (Exception ex) {
                log.info("nextAudit", ex);
            }
            v.set("nextauditor", nextAuditor == null ? ResManager.loadKDString("无", "RecClaimBillMobListPlugin_11", "fi-cas-mobile") : nextAuditor);
        });
    }

    /**
     * 单据预测的审核人名称
     *
     * @param pkId 单据id
     * @return 单据id-审核人名称
     */
    public static Map<String, String> getNextAuditor(List<String> pkId) {
        // Gets the approver ids for each bill key from workflow, loads all first approvers' names
        // in one query, and stores the first approver's name for each bill. When a bill has more
        // than one approver, the suffix text (RecClaimBillMobListPlugin_7) is appended: approvers
        // [7, 9] with user 7 named X give X followed by that suffix, while a single approver gives
        // just the name. If the first approver's name is not found, the value is null. Bills
        // missing from the workflow map are missing from the result.
        Map<String, List<Long>> auditorsMap = WorkflowServiceHelper.getApproversMapByBusinessKeys(pkId.toArray(new String[0]));
        Map<String, String> auditorsNameMap = new HashMap<>();
        Set<Long> userId = new HashSet<>();
        auditorsMap.forEach((k, v) -> {
            if (v.size()>1) {
                auditorsNameMap.put(k, ResManager.loadKDString("等人", "RecClaimBillMobListPlugin_7", "fi-cas-mobile"));
            } else {
                auditorsNameMap.put(k, "");
            }
            userId.add(v.get(0));
        });
        DynamicObjectCollection users = QueryServiceHelper.query("bos_user", "id,name", new QFilter[]{new QFilter("id", "in", userId)});
        Map<Long, String> userNameIdMapping = new HashMap<>();
        users.forEach(v -> userNameIdMapping.put(v.getLong("id"), v.getString("name")));

        auditorsMap.forEach((k, v) -> {
            Long userIdTemp = v.get(0);
            auditorsNameMap.put(k, userNameIdMapping.get(userIdTemp) == null ? null : userNameIdMapping.get(userIdTemp) + auditorsNameMap.get(k));
        });
        return auditorsNameMap;
    }

    /**
     * 审核后续操作
     *
     * @param id 单据id
     */
    private void auditAfterDo(String id) {
        // Reads the bill's claimtype, which is used as the page type of the result form, and its
        // billno.
        DynamicObject claimBill = QueryServiceHelper.queryOne("cas_claimbill", "id,claimtype,billno", new QFilter[]{new QFilter("id", "=", Long.valueOf(id))});
        String claimtype = claimBill.getString("claimtype");
        String billno = claimBill.getString("billno");
        showOperationForm(claimtype, billno);
    }

    /**
     * 提交后续操作
     *
     * @param id 单据id
     */
    private void submitAfterDo(String id) {
        // With no workflow forecast entries, the bill can be audited straight away. A saved "true"
        // preference audits at once; otherwise the confirm dialog is shown and the bill id is
        // cached for doOk to check. When entries exist, the result form is shown instead.
        DynamicObject claimBill = QueryServiceHelper.queryOne("cas_claimbill", "id,claimtype,billno", new QFilter[]{new QFilter("id", "=", Long.valueOf(id))});
        String claimtype = claimBill.getString("claimtype");
        String billno = claimBill.getString("billno");
        List<Map<String, Object>> maps = RecClaimBillOperationHelper.forecastWorkflow(id);
        if (CollectionUtils.isEmpty(maps)) {
            // 用户已设置不再提示时直接自动审核
            String ignore = RecClaimBillOperationHelper.getIgnoreTipAutoAudit(Long.parseLong(RequestContext.get().getUserId()));
            if ("true".equals(ignore)) {
                doAutoAudit(id, billno, claimtype);
            } else {
                HashMap<String, Object> data = new HashMap<>();
                // The _t timestamp gives each dialog payload a distinct value, even for the same
                // bill.
                data.put("_t", new Date().getTime());
                data.put("claimtype", claimtype);
                data.put("billno", billno);
                data.put("id", id);
                data.put("show", Boolean.TRUE);
                this.getPageCache().put(AUTO_AUDIT_BILL_ID_TAG, id);
                CustomCtrlPropHelper.setCustomCtrlProp(this.getView(), "custom_control_dialog", data);
            }
        } else {
            showOperationForm(claimtype, billno);
        }
    }

    /**
     * Handles clicks from the custom dialog. The event args are JSON holding a nodeKey and, for
     * OK, the dialog's data map; any other node key is ignored.
     */
    public void customEvent(CustomEventArgs e) {
        String key = e.getKey();
        String eventName = e.getEventName();
        if ("custom_control_dialog".equals(key) && "click".equals(eventName)) {
            Map<String, Object> data = SerializationUtils.fromJsonString(e.getEventArgs(), Map.class);
            switch (data.get("nodeKey").toString()) {
                case "btn_ok":
                    doOk(CastUtils.cast(data.get("data")));
                    break;
                case "btn_cancel":
                    doCancel();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Goes ahead only when billno is non-empty and the dialog's id equals the cached pending id.
     * The cache entry is removed before auditing, so a second click for the same bill finds
     * nothing and returns. Example: cached "123" and dialog id "123" run the audit; dialog id
     * "456" does nothing.
     */
    private void doOk(Map<String, Object> data) {
        String claimtype = data.getOrDefault("claimtype", "").toString();
        String billno = data.getOrDefault("billno", "").toString();
        String id = data.getOrDefault("id", "").toString();
        if (StringUtils.isEmpty(billno)) {
            return;
        }
        String pendingId = this.getPageCache().get(AUTO_AUDIT_BILL_ID_TAG);
        if (StringUtils.isEmpty(pendingId) || !StringUtils.equals(pendingId, id)) {
            return;
        }
        this.getPageCache().remove(AUTO_AUDIT_BILL_ID_TAG);

        Boolean ignore = (Boolean) data.getOrDefault("ignore", Boolean.FALSE);
        // A ticked ignore box saves the user's preference, so later submits with no forecast
        // entries skip the dialog and audit directly.
        if (ignore) {
            RecClaimBillOperationHelper.saveIgnoreTipAutoAudit(Long.parseLong(RequestContext.get().getUserId()), "true");
        }
        doAutoAudit(id, billno, claimtype);
    }

    private void doAutoAudit(String id, String billno, String claimtype) {
        // Runs audit on the bill by id. On success the result form is shown; on failure the errors
        // are logged and shown to the user as an error notification.
        OperationResult result = RecClaimBillOperationHelper.executeOperateAuditById(id);
        if (result.isSuccess()) {
            showOperationForm(claimtype, billno);
        } else {
            log.info("提交->自动审核 :" + Arrays.toString(result.getAllErrorOrValidateInfo().toArray()));
            this.getView().showErrorNotification(RecClaimBillOperationHelper.validateInfo(result));
        }
    }

    /**
     * Clears the pending id so a late OK click is ignored, then refreshes the list to show the
     * submitted bill's current state.
     */
    private void doCancel() {
        this.getPageCache().remove(AUTO_AUDIT_BILL_ID_TAG);
        refresh();
    }
}
