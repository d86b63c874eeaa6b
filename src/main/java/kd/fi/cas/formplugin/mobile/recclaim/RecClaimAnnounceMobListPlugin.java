/*
 * Drives the mobile list of claim announcement notices (cas_claimannounce). The listType show
 * parameter picks the mode: the undo, pending or ignore tab of a notice tab page, an all-status
 * list, or a default list. Model creation sets the page type and the status filter, setFilter adds
 * the tab filter to each load, and the nested data provider decorates each loaded page and
 * switches between the list and the empty-state view. User actions either write per-user
 * cas_claim_category rows or pass merge, cancel-merge, claim and appeal work to service helpers
 * and other pages. Most actions end in a refresh operation, which also recounts the parent tab
 * title. State between events lives in the page cache: merge mode, search and filter flags, the
 * chosen status codes, an id snapshot for ignore-all, and a flag read after merging.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.MobileSearchCancelListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.MobileSearch;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.constant.ClaimCategoryEnum;
import kd.fi.cas.formplugin.mobile.recclaim.constant.SubscriptEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.BillStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimTypeEnum;
import kd.fi.cas.formplugin.mobile.recclaim.helper.CasServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.result.InvokeResult;
import kd.fi.cas.formplugin.mobile.recclaim.temp.TempPush;
import kd.fi.cas.formplugin.mobile.recclaim.utils.CastUtils;
import kd.fi.cas.formplugin.mobile.recclaim.utils.RecClaimNoticeMobUtils;

/**
 * 认领通知单,移动端的单据列表
 */
public class RecClaimAnnounceMobListPlugin extends AbstractMobListPlugin implements RowClickEventListener, MobileSearchCancelListener {

    private static final String ALGO = "kd.fi.cas.formplugin.mobile.recclaim.RecClaimAnnounceMobListPlugin";
    //是否处于合并模式
    public static final String PAGE_CACHE_MERGING = "pageCache_merging";
    //是否处于搜索状态
    public static final String PAGE_CACHE_SEARCHING = "pageCache_searching";
    //认领通知状态过滤条件
    public static final String PAGE_CACHE_ANNOUNCE_STATUS_FILTER = "pageCache_announceStatusFilter";
    //已知的通知状态总数
    private static final int TOTAL_FILTER_STATUS_COUNT = 6;
    //列表页签标识
    public static final String LIST_TYPE = "listType";
    /**
     * Value of the listType parameter that selects the full six-status filter in
     * afterCreateNewData, when the view was not opened from the notice tab page.
     */
    public static final String ALL = "all";
    //通知列表页面的各个页签
    protected static final List<String> noticeTabList = new ArrayList<>();
    //主页标签
    public static final String INDEX_PAGE_TAG = "cas_index_m";
    //认领通知列表页面标签
    public static final String NOTICE_TAB_PAGE_TAG = "cas_claimnotice_m";
    //认领通知单具体的列表页面标签
    public static final String NOTICE_LIST_PAGE_TAG = "cas_claimanno_moblist";
    //通知单列表tag
    private static final String NOTICE_LIST_TAG = "flexpanelapoperator";
    //通知单列表为空页面tag
    private static final String EMPTY_LIST_PICTURE_TAG = "flexpanelap9";
    //是否需要执行搜索tag
    private static final String DO_SEARCH_TAG = "DO_SEARCH";
    //是否需要执行过滤条件变更后的刷新tag
    private static final String DO_FILTER_TAG = "DO_FILTER";
    //列表是否为空
    public static final String IS_EMPTY_LIST = "IS_EMPTY_LIST";
    /**
     * Page-cache key for a comma-joined list of notice ids, snapshotted when an undo or pending
     * tab opens. doIgnoreAllNotices ignores these ids, narrowed by any active search, and then
     * removes the key.
     */
    private static final String NO_DO_IDS = "nodoIds";


    static {
        // Tab keys of the notice tab page. They are passed to refreshTab after each bind that a
        // status-filter change did not cause, and the switches in afterCreateNewData and in the
        // data provider branch on the same three keys.
        noticeTabList.add("undo_page");
        noticeTabList.add("pending_page");
        noticeTabList.add("ignore_page");
    }

    /**
     * Parses the cached comma-joined ids back into longs, e.g. "12,15" gives [12, 15]. Returns
     * null when nothing was cached, so doIgnoreAllNotices falls back to querying with the tab
     * filter.
     */
    private List<Long> getIgnoreNoticeIds() {
        String nodoIds = getPageCache().get(NO_DO_IDS);
        if (nodoIds == null) {
            return null;
        }
        String[] split = nodoIds.split(",");
        return Arrays.stream(split).map(Long::parseLong).collect(Collectors.toList());
    }

    /**
     * Stores the ids as one comma-joined string in the page cache. A null or empty list returns
     * early and leaves any earlier cached value in place.
     */
    private void setIgnoreNoticeIds(List<Long> ignoreNoticeIds) {
        if (ignoreNoticeIds == null || ignoreNoticeIds.isEmpty()) {
            return;
        }
        String collect = ignoreNoticeIds.stream().map(aLong -> aLong + "").collect(Collectors.joining(","));
        getPageCache().put(NO_DO_IDS, collect);
    }

    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

    }

    public void initialize() {
        super.initialize();
    }

    public void setView(IFormView formView) {
        super.setView(formView);
    }

    /**
     * Runs when the list model is created. It chooses the pagetype value and the first status
     * filter from where the view was opened and from its listType. It then snapshots undo and
     * pending ids for ignore-all, turns off multi-select and tells the more-menu control which tab
     * it serves.
     */
    @Override
    public void afterCreateNewData(EventObject e) {


        // Each entry is {status code, localized label}; setStatusFilter caches the codes and shows
        // the labels.
        List<String[]> statusInfos = new ArrayList<>();

        // Opened from the notice tab page: pagetype becomes 6, 7 or 8 for the undo, pending and
        // ignore tabs, and the filter covers status codes 0 to 2 whatever the tab.
        if (RecClaimNoticeMobUtils.isFromNoticeTabPage(this.getView())) {
            switch (getListType()) {
                case "undo_page":
                    this.getModel().setValue("pagetype", "6");
                    // Only opening the undo tab saves the latest claim record here; afterMerge
                    // calls the same helper after a merge.
                    RecClaimNoticeMobUtils.saveLastestClaimRecord();
                    break;
                case "pending_page":
                    this.getModel().setValue("pagetype", "7");
                    break;
                case "ignore_page":
                    this.getModel().setValue("pagetype", "8");
                    break;
            }
            statusInfos.add(new String[]{"0", ResManager.loadKDString("\u5f85\u8ba4\u9886", "RecClaimAnnounceMobListPlugin_4", "fi-cas-mobile")});
            statusInfos.add(new String[]{"1", ResManager.loadKDString("\u90e8\u5206\u8ba4\u9886", "RecClaimAnnounceMobListPlugin_5", "fi-cas-mobile")});
            statusInfos.add(new String[]{"2", ResManager.loadKDString("\u5df2\u8ba4\u9886", "RecClaimAnnounceMobListPlugin_10", "fi-cas-mobile")});
        } else {
            // listType "all" selects all six status codes, which setStatusFilter shows under one
            // label because the count equals TOTAL_FILTER_STATUS_COUNT. Any other listType gets
            // only codes 0 and 1. Both branches set pagetype 1.
            if (StringUtils.equals(ALL, (CharSequence) this.getView().getFormShowParameter().getCustomParam(LIST_TYPE))) {
                this.getModel().setValue("pagetype", "1");
                statusInfos.add(new String[]{"0", ResManager.loadKDString("\u5f85\u8ba4\u9886", "RecClaimAnnounceMobListPlugin_4", "fi-cas-mobile")});
                statusInfos.add(new String[]{"1", ResManager.loadKDString("\u90e8\u5206\u8ba4\u9886", "RecClaimAnnounceMobListPlugin_5", "fi-cas-mobile")});
                statusInfos.add(new String[]{"2", ResManager.loadKDString("\u5df2\u8ba4\u9886", "RecClaimAnnounceMobListPlugin_10", "fi-cas-mobile")});
                statusInfos.add(new String[]{"3", ResManager.loadKDString("\u5df2\u786e\u8ba4", "RecClaimAnnounceMobListPlugin_11", "fi-cas-mobile")});
                statusInfos.add(new String[]{"4", ResManager.loadKDString("\u7533\u8bc9\u4e2d", "RecClaimAnnounceMobListPlugin_12", "fi-cas-mobile")});
                statusInfos.add(new String[]{"5", ResManager.loadKDString("\u53d8\u66f4\u4e2d", "RecClaimAnnounceMobListPlugin_13", "fi-cas-mobile")});
            } else {
                this.getModel().setValue("pagetype", "1");
                statusInfos.add(new String[]{"0", ResManager.loadKDString("\u5f85\u8ba4\u9886", "RecClaimAnnounceMobListPlugin_4", "fi-cas-mobile")});
                statusInfos.add(new String[]{"1", ResManager.loadKDString("\u90e8\u5206\u8ba4\u9886", "RecClaimAnnounceMobListPlugin_5", "fi-cas-mobile")});
            }

        }

        this.setStatusFilter(statusInfos);


        // For the undo and pending tabs only, snapshots the ids that match the tab filter right
        // now, so that ignore-all later acts on this set. The ids are taken from the rows returned
        // by distinctByPrimaryKey.
        if (Arrays.asList("undo_page", "pending_page")
                .contains(this.getView().getFormShowParameter().getCustomParam(LIST_TYPE))) {
            QFilter filter = RecClaimNoticeMobUtils.getQFilter(this.getView(), (String) this.getView().getFormShowParameter().getCustomParam(LIST_TYPE));
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("cas_claimannounce", "id", new QFilter[]{filter});
            List<Long> ids = RecClaimNoticeMobUtils.distinctByPrimaryKey(dynamicObjects).stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
            setIgnoreNoticeIds(ids);
        }
        // The list starts in single-select mode; multi-select is only turned on while merging.
        setIsMultiSelect(false);
        // Sends a type value to the more-menu custom control: 5 for undo, 1 for pending, 6 for
        // ignore. Other list types leave it unset.
        switch (getListType()) {
            case "undo_page":
                this.setCustomCtrlProp("custom_control_menu_more", "type", 5);
                break;
            case "pending_page":
                this.setCustomCtrlProp("custom_control_menu_more", "type", 1);
                break;
            case "ignore_page":
                this.setCustomCtrlProp("custom_control_menu_more", "type", 6);
                break;
            default:
                break;
        }
    }


    /**
     * Registers click handling for the merge, status filter, search and ignore-all controls. It
     * also registers this plugin as the cancel listener of the mobile search, so cancel() can
     * reset the search flag.
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("cancelmerge", "btn_combined", "btn_combined2", "btn_combined_cancel", "btn_combined_submit",
                "btn_exec_cancelmerge", "flex_status_selected", "btn_combined_select_all", "btn_search", "btn_ignor_all");
        ((MobileSearch) this.getControl("mobilesearchap")).addMobileSearchCancelListener(this);

    }

    /**
     * Records this view's page id in the parent's page cache under the tab-page tag joined with
     * listType, e.g. key cas_claimnotice_mundo_page for the undo tab, giving one entry per tab.
     */
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            parentView.getPageCache().put(NOTICE_TAB_PAGE_TAG + getListType(), this.getView().getPageId());
        }


    }

    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Keeps the card selector hidden unless merge mode is on.
        this.determineWhetherHideCardSelector();

        // closedCallBack sets DO_FILTER_TAG just before a status-filter refresh. That bind skips
        // refreshing the parent index page and the tabs, and it clears the flag so the next bind
        // refreshes them again.
        if (this.getPageCache().get(DO_FILTER_TAG) == null) {
            //非过滤条件变化引起的绑定，刷新父页面和页签
            RecClaimNoticeMobUtils.refreshTargetParentPage(this.getView(), INDEX_PAGE_TAG);
            RecClaimNoticeMobUtils.refreshTab(this.getView(), NOTICE_TAB_PAGE_TAG, noticeTabList);
        } else {
            this.getPageCache().remove(DO_FILTER_TAG);
        }


    }

    private void determineWhetherHideCardSelector() {
        if (this.getPageCache().get(PAGE_CACHE_MERGING) == null) {
            this.getView().setVisible(Boolean.FALSE, "cardselectorap");
        }
    }

    /**
     * Shows the card selector and hides the claim, cancel-merge, button bar and more-menu
     * controls, or does the reverse. Entering and leaving merge mode both use it.
     */
    private void setCardSelectorVisible(boolean visible) {
        this.getView().setVisible(visible, "cardselectorap");
        this.setVisible(!visible, "claim", "cancelmerge", "buttonap", "btn_menu_more");
    }

    /**
     * Hides or shows a control by pushing a metadata update whose vi property is "63" when visible
     * and "0" when hidden, rather than calling setVisible on the view.
     */
    private void setVisible(boolean visible, String key) {
        Map<String, Object> config = new HashMap<>();
        String vi = visible ? "63" : "0";
        config.put("vi", vi);
        config.put("id", key);
        this.getView().updateControlMetadata(key, config);
    }

    private void setVisible(boolean visible, String... keys) {
        for (String key : keys) {
            this.setVisible(visible, key);
        }

    }

    /**
     * In merge mode a row tap only changes the selection: the default row action is cancelled and
     * the count label shows the new number of selected rows.
     */
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);
        if (this.getPageCache().get(PAGE_CACHE_MERGING) != null) {
            evt.setCancel(true);
            int size = ((IListView) this.getView()).getSelectedRows().size();
            ((Label) this.getView().getControl("label_combined_sel_count")).setText(String.valueOf(size));
        }

    }

    /**
     * Both combine buttons enter merge mode; the other keys lead to cancel, merge submit, cancel
     * merge, the status filter page and ignore-all. btn_search is registered but has no branch
     * here.
     */
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Control) {
            Control control = (Control) source;
            String key = control.getKey();
            if (!"btn_combined".equals(key) && !"btn_combined2".equals(key)) {
                if ("btn_combined_cancel".equals(key)) {
                    // Leaves merge mode without merging: hides the selector, drops the merging
                    // flag and goes back to single select.
                    this.setCardSelectorVisible(false);
                    this.getPageCache().remove(PAGE_CACHE_MERGING);
                    this.setIsMultiSelect(false);
                } else if ("btn_combined_submit".equals(key)) {
                    this.doMerge();
                } else if ("cancelmerge".equals(key)) {
                    // An empty map makes doCancelMerge use the focused row instead of a billno
                    // from a menu event.
                    this.doCancelMerge(new HashMap<>());
                } else if ("flex_status_selected".equals(key)) {
                    // Opens the status filter page with the cached comma-joined status codes.
                    String curFilterStr = this.getPageCache().get(PAGE_CACHE_ANNOUNCE_STATUS_FILTER);
                    RecClaimPageJumpHandler.showAnnounceListStatusFilterPage(this, curFilterStr);
                } else if ("btn_combined_select_all".equals(key)) {
                    //全选按钮不做处理
                } else if (StringUtils.equals("btn_ignor_all", key)) {
                    // Ignore-all only asks for confirmation here; confirmCallBack runs
                    // doIgnoreAllNotices when the answer to callback id ignoreAllNotices is Yes.
                    this.getView().showConfirm(ResManager.loadKDString("\u786e\u5b9a\u5ffd\u7565\u5f53\u524d\u5217\u8868\u6240\u6709\u901a\u77e5\u5417\uff1f", "RecClaimAnnounceMobListPlugin_15", "fi-cas-mobile"),
                            MessageBoxOptions.OKCancel, new ConfirmCallBackListener("ignoreAllNotices", this));

                }

            } else {
                // Enters merge mode: shows the selector, sets the merging flag that listRowClick
                // and determineWhetherHideCardSelector check, and allows multi-select.
                this.setCardSelectorVisible(true);
                this.getPageCache().put(PAGE_CACHE_MERGING, "true");
                this.setIsMultiSelect(true);
            }
        }

    }

    /**
     * Ignores every notice in the current list for the current user. The ids come from the
     * snapshot taken when the tab opened or, when there is none, from a fresh query with the tab
     * filter. An active search narrows either set by billno, oppunit or description.
     */
    private void doIgnoreAllNotices() {
        List<Long> ignoreNoticeIds = getIgnoreNoticeIds();
        QFilter searchFilter = null;
        String searchStr = ((MobileSearch) this.getView().getControl("mobilesearchap")).getText();
        String doSearch = this.getPageCache().get(DO_SEARCH_TAG);
        // The search filter applies only when the box has text and the search flag is "true".
        // cancel() sets the flag to "false", so text left in the box after cancelling is not used.
        if (StringUtils.isNotEmpty(searchStr) && "true".equals(doSearch)) {
            searchFilter = (new QFilter("billno", "like", "%" + searchStr + "%"))
                    .or("oppunit", "like", "%" + searchStr + "%")
                    .or("description", "like", "%" + searchStr + "%");
        }

        List<Object> ids;
        // With no cached snapshot, as on the ignore tab or after an earlier ignore-all removed it,
        // the ids are queried again with the tab filter.
        if (CollectionUtils.isEmpty(ignoreNoticeIds)) {
            QFilter filter = RecClaimNoticeMobUtils.getQFilter(this.getView(), (String) this.getView().getFormShowParameter().getCustomParam(LIST_TYPE));
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("cas_claimannounce", "id", new QFilter[]{filter, searchFilter});
            ids = RecClaimNoticeMobUtils.distinctByPrimaryKey(dynamicObjects).stream()
                    .map(dy -> dy.getLong("id"))
                    .collect(Collectors.toList());
        } else {
            // With a snapshot, only the primary keys among the snapshot ids that also pass the
            // search filter are returned.
            ids = QueryServiceHelper.queryPrimaryKeys("cas_claimannounce",
                    new QFilter[]{new QFilter("id", "in", ignoreNoticeIds), searchFilter}, null, -1);
        }

        // The ids come back typed as Object and are cast to Long one by one, e.g. [101, 102]
        // becomes a Long array of length 2. When no id matches, nothing is written, the snapshot
        // stays and no refresh runs.
        if (!CollectionUtils.isEmpty(ids)) {
            Long[] ignoreNoticeArray = new Long[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                ignoreNoticeArray[i] = (Long) ids.get(i);
            }

            this.ignoreNotices((String) this.getView().getFormShowParameter().getCustomParam(LIST_TYPE), ignoreNoticeArray);
            // The snapshot is dropped after ignoring, so a later ignore-all queries again with the
            // tab filter.
            this.getPageCache().remove(NO_DO_IDS);
            this.refresh();
        }
    }

    /**
     * Writes one cas_claim_category row per notice for the current user with the IGNORE_BILL code.
     * In a new transaction it first deletes every category row this user has for these notices,
     * whatever the type, so a notice moved from pending keeps only its ignore row.
     */
    private void ignoreNotices(String listType, Long[] ids) {
        DynamicObject[] ignoreNo = new DynamicObject[ids.length];
        for (int i = 0; i < ids.length; i++) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("cas_claim_category");
            dynamicObject.set("userid", Long.valueOf(RequestContext.get().getUserId()));
            dynamicObject.set("noticeid", ids[i]);
            dynamicObject.set("type", ClaimCategoryEnum.IGNORE_BILL.getCode());
            ignoreNo[i] = dynamicObject;
        }

        try (TXHandle tx = TX.requiresNew()) {
            //先删除原始数据
            DeleteServiceHelper.delete("cas_claim_category",
                    new QFilter[]{new QFilter("userid", "=", Long.valueOf(RequestContext.get().getUserId()))
                             .and("noticeid", "in", ids)});

            SaveServiceHelper.save(ignoreNo);
        }
    }





    /**
     * Claim and appeal are taken over here: both handlers cancel the platform operation and push a
     * claim bill themselves. The selection is cleared after the checks for every operation,
     * including ones this plugin does not handle.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("claim".equals(operateKey)) {
            this.beforeDoClaim(args);
        } else if ("appeal".equals(operateKey)) {
            this.beforeDoAppeal(args);
        }
        // 设置完数据后，清除选择
        IListView view = (IListView) this.getView();
        view.clearSelection();
    }


    /**
     * Checks the focused notice with beforeAppeal. On failure the operation is cancelled and the
     * message shown, and when the result carries recentDateId that claim bill form is opened
     * first. Returns whether the check passed.
     */
    private boolean beforeDoAppeal(BeforeDoOperationEventArgs args) {

        IListView view = (IListView) this.getView();
        Object announceBillPk = view.getFocusRowPkId();
        InvokeResult ret = CasServiceHelper.beforeAppeal(announceBillPk);
        if (!ret.isSuccess()) {
            if (ret.get("recentDateId") != null) {
                RecClaimPageJumpHandler.showClaimBillForm(this, ret.get("recentDateId"));
                view.showTipNotification(ret.getMsg());
                args.setCancel(true);
            } else {
                this.getView().showTipNotification(ret.getMsg());
                args.setCancel(true);

            }
            return false;
        }
        // Cancelled on success too, so the platform operation does not run; TempPush performs the
        // push instead.
        args.setCancel(true);

        // The selected rows are read here, before beforeDoOperation clears the selection.
        ListSelectedRowCollection selectedRows = view.getSelectedRows();
        new TempPush().pushClaimBill(this, selectedRows, args);
        return true;

    }


    /**
     * Same flow as beforeDoAppeal, but the check uses beforeClaim.
     */
    private boolean beforeDoClaim(BeforeDoOperationEventArgs args) {
        IListView view = (IListView) this.getView();
        Object announceBillPk = view.getFocusRowPkId();
        InvokeResult ret = CasServiceHelper.beforeClaim(announceBillPk);
        if (!ret.isSuccess()) {
            if (ret.get("recentDateId") != null) {
                RecClaimPageJumpHandler.showClaimBillForm(this, ret.get("recentDateId"));
                view.showTipNotification(ret.getMsg());
                args.setCancel(true);
            } else {
                this.getView().showTipNotification(ret.getMsg());
                args.setCancel(true);

            }
            return false;
        }
        args.setCancel(true);

        ListSelectedRowCollection selectedRows = view.getSelectedRows();
        new TempPush().pushClaimBill(this, selectedRows, args);
        return true;
    }


    /**
     * When the status filter page closes, this sets DO_FILTER_TAG so the empty-state view and
     * afterBindData treat the reload as a filter change, applies the returned {code, label} pairs
     * and refreshes. When the cancel-merge page closes with "success", it refreshes and shows a
     * success notice; any other return leaves the list as is.
     */
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        if ("cas_claim_m_status_select".equals(actionId)) {
            this.getPageCache().put(DO_FILTER_TAG, "true");
            List<String[]> returnData = CastUtils.cast(evt.getReturnData());
            this.setStatusFilter(returnData);
            this.refresh();
        } else if ("cancelMerge".equals(actionId)) {
            Object returnData = evt.getReturnData();
            if ("success".equals(returnData)) {
                this.refresh();
                this.getView().showSuccessNotification(ResManager.loadKDString("\u53d6\u6d88\u5408\u5e76\u6210\u529f\u3002", "RecClaimAnnounceMobListPlugin_16", "fi-cas-mobile"));
            }
        }

    }

    /**
     * Builds the comma-joined code string and the label text. Exactly six entries show one
     * all-status label; otherwise the labels are joined with a separator, e.g. codes 0 and 1 give
     * "0,1" and two labels.
     */
    private void setStatusFilter(List<String[]> statusInfos) {
        String statusCacheStr = statusInfos.stream().map(v -> v[0]).collect(Collectors.joining(","));
        String statusAliasStr = statusInfos.size() == TOTAL_FILTER_STATUS_COUNT ? ResManager.loadKDString("\u5168\u90e8\u72b6\u6001", "RecClaimAnnounceMobListPlugin_14", "fi-cas-mobile") : statusInfos.stream().map(v -> v[1]).collect(Collectors.joining("\uff1b"));
        ((Label) this.getControl("label_status")).setText(statusAliasStr);
        // The status button reads these codes to preselect the filter page.
        this.getPageCache().put(PAGE_CACHE_ANNOUNCE_STATUS_FILTER, statusCacheStr);
    }


    /**
     * Finds the target notice from the focused row (empty map, cancelmerge button) or by billno
     * from a menu event's targetId, then checks it with beforeCancelMerge. On success it opens the
     * cancel-merge page with the pk, the listType and unclaimamount from the returned
     * claimCenterBill map; on failure it only shows the message.
     */
    private void doCancelMerge(Map<String, Object> data) {
        Object primaryKeyValue;
        if (CollectionUtils.isEmpty(data)) {
            IListView listview = (IListView) this.getView();
            primaryKeyValue = listview.getFocusRowPkId();
        } else {
            DynamicObject claim = QueryServiceHelper.queryOne("cas_claimannounce", "id", new QFilter[]{new QFilter("billno", "=", data.get("targetId").toString())});
            primaryKeyValue = claim.getLong("id");
        }
        InvokeResult ret = CasServiceHelper.beforeCancelMerge(primaryKeyValue);
        if (!ret.isSuccess()) {
            this.getView().showTipNotification(ret.getMsg());
        } else {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("pk", primaryKeyValue);
            dataMap.put(LIST_TYPE, this.getView().getFormShowParameter().getCustomParam(LIST_TYPE));
            Object unClaimAmount = ((Map) ret.get("claimCenterBill")).get("unclaimamount");
            RecClaimPageJumpHandler.showAnnounceCancelMergeListPage(this, dataMap, unClaimAmount);
        }


    }

    /**
     * A merge submit starts with isNotComfirm true; the confirm path calls mergeClaimAnnounceBill
     * again with false.
     */
    private void doMerge() {
        this.mergeClaimAnnounceBill(true);
    }

    /**
     * Merges the selected notices through CasServiceHelper. Fewer than two selected rows is
     * rejected: an error is shown, the count label is reset to 0 and the selection is cleared.
     * When the service sets needUserConfirm, a confirm box with callback id comfirmdate is shown
     * and merge mode stays on. Other failures reset the count and the selection.
     */
    private void mergeClaimAnnounceBill(boolean isNotComfirm) {
        IListView listview = (IListView) this.getView();
        ListSelectedRowCollection recClaimBillCollection = listview.getSelectedRows();
        if (recClaimBillCollection.size() <= 1) {
            this.getView().showErrorNotification(ResManager.loadKDString("\u9009\u4e2d1\u5f20\u4ee5\u4e0a\u7684\u901a\u77e5\u5355\u624d\u80fd\u8fdb\u884c\u5408\u5e76\u3002", "RecClaimAnnounceMobListPlugin_6", "fi-cas-mobile"));
            ((Label) this.getView().getControl("label_combined_sel_count")).setText("0");
            listview.clearSelection();
        } else {
            //合并前记录未处理列表中是否已有新通知，合并后据此决定是否更新最新认领记录
            this.getPageCache().put("hasNewNotice", whetherHasNewNoticeInUndo().toString());
            // Primary keys in selection order, e.g. three selected rows give an array of length 3.
            Object[] ids = new Object[recClaimBillCollection.size()];
            int count = 0;

            for (ListSelectedRow listSelectedRow : recClaimBillCollection) {
                ids[count++] = listSelectedRow.getPrimaryKeyValue();
            }

            InvokeResult ret = CasServiceHelper.mergeClaimAnnounceBill(ids, isNotComfirm);
            if (!ret.isSuccess()) {
                if (ret.get("needUserConfirm") != null) {
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("comfirmdate", this);
                    this.getView().showConfirm(ret.getMsg(), MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
                } else {
                    this.getView().showErrorNotification(ret.getMsg());
                    ((Label) this.getView().getControl("label_combined_sel_count")).setText("0");
                    listview.clearSelection();
                }
            } else {
                // On success the merged bill's generated number and pk are handed to afterMerge
                // before merge mode is left.
                String generateNumber = (String) ret.get("generateNumber");
                Long pkId = (Long) ret.get("pkId");
                this.afterMerge(generateNumber, pkId);
                this.getPageCache().remove(PAGE_CACHE_MERGING);
                this.setCardSelectorVisible(false);
                this.setIsMultiSelect(false);
                // Shows the search panel again when a search is active, otherwise the other panel,
                // then hides the combined-operation bar and shows btn_combined again.
                if (this.getPageCache().get(PAGE_CACHE_SEARCHING) != null) {
                    this.getView().setVisible(Boolean.TRUE, "flexpanelap10");
                } else {
                    this.getView().setVisible(Boolean.TRUE, "flexpanelap8");
                }

                this.getView().setVisible(Boolean.FALSE, "flex_combined_operation");
                this.getView().setVisible(Boolean.TRUE, "btn_combined");
            }
        }

    }


    /**
     * Only Yes answers act: comfirmdate retries the merge with isNotComfirm false, and
     * ignoreAllNotices runs the ignore and then shows the success message. Other answers or
     * callback ids do nothing beyond the base class.
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if (messageBoxClosedEvent.getCallBackId().equals("comfirmdate") && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            this.mergeClaimAnnounceBill(false);
        } else if (messageBoxClosedEvent.getCallBackId().equals("ignoreAllNotices") &&
                messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            this.doIgnoreAllNotices();
            this.getView().showSuccessNotification(ResManager.loadKDString("\u5f53\u524d\u5217\u8868\u6240\u6709\u901a\u77e5\u5df2\u5ffd\u7565\u3002", "RecClaimAnnounceMobListPlugin_17", "fi-cas-mobile"));
        }
    }

    /**
     * On the undo tab, when no newer notice existed before the merge (hasNewNotice cached as
     * "false"), the latest claim record is saved again. The list then refreshes and the merged
     * bill opens with its pk and generated number.
     */
    private void afterMerge(String generateNumber, Long pkId) {
        if ("undo_page".equals(this.getView().getFormShowParameter().getCustomParam(LIST_TYPE)) && StringUtils.equals("false", this.getPageCache().get("hasNewNotice"))) {
            RecClaimNoticeMobUtils.saveLastestClaimRecord();
        }

        this.refresh();
        RecClaimPageJumpHandler.showAnnounceBillAfterMerge(this, pkId, generateNumber);
    }

    /**
     * Returns TRUE only on the undo tab, when the largest claimable entry id among the current
     * undo notices is greater than the lastestid stored for this user and the UNDO_NOTICE type.
     * Example: entries 40 and 55 against a stored 50 give 55 > 50, so TRUE. With no stored row,
     * old stays 0, so any entry id above 0 counts as new.
     */
    private Boolean whetherHasNewNoticeInUndo() {
        if (!"undo_page".equals(this.getView().getFormShowParameter().getCustomParam(LIST_TYPE))) {
            return Boolean.FALSE;
        } else {
            QFilter commonFilter = RecClaimMobListFilterProvider.getClaimNoticeCommonFilter(true);
            QFilter undoFilter = RecClaimMobListFilterProvider.getClaimNoticeTabFilter("undo_page").and(commonFilter);
            DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query("cas_claimannounce",
                    "id,entryentity1.id,entryentity1.claimtype,entryentity1.claimtypeid", new QFilter[]{undoFilter});
            if (dynamicObjectCollection.isEmpty()) {
                return Boolean.FALSE;
            } else {
                List<DynamicObject> distinctedByIdDynamicObjectCollection = RecClaimNoticeMobUtils.distinctByPrimaryKey(dynamicObjectCollection);
                Long current = getMaxNoticeId(distinctedByIdDynamicObjectCollection);
                Long old = 0L;

                //查询数据库中之前存储的最大id
                try (DataSet typeids = QueryServiceHelper.queryDataSet(RecClaimAnnounceMobListPlugin.class.getName(),
                        "cas_claim_subscriptcache", "lastestid", new QFilter[]{new QFilter("userid", "=", Long.valueOf(RequestContext.get().getUserId()))
                         .and("type", "=", SubscriptEnum.UNDO_NOTICE.getCode())}, "id desc", 1)) {
                    for (Row row : typeids) {
                        old = row.getLong("lastestid");
                    }

                    if (current.compareTo(old) <= 0) {
                        return Boolean.FALSE;
                    } else {
                        return Boolean.TRUE;
                    }
                }
            }
        }
    }

    /**
     * Takes the largest entryentity1.id over the rows, skipping entries whose claimtype is 1 and
     * whose claimtypeid is not the current user. An empty result gives 0. Example: rows (id 40,
     * type 0) and (id 60, type 1, another user) give 40.
     */
    private Long getMaxNoticeId(List<DynamicObject> claimAnnounceLst) {
        List<Long> ids = new ArrayList<>();


        for (DynamicObject dynamicObject : claimAnnounceLst) {
            //标记是否可认领
            long claimtype = dynamicObject.getLong("entryentity1.claimtype");
            if (claimtype == 1L && dynamicObject.getLong("entryentity1.claimtypeid") != Long.parseLong(RequestContext.get().getUserId())) {
                continue;
            }
            ids.add(dynamicObject.getLong("entryentity1.id"));
        }
        return ids.stream().mapToLong(Long::valueOf).max().orElse(0);

    }

    /**
     * Runs the list's refresh operation; afterDoOperation then recounts the parent tab.
     */
    private void refresh() {
        IFormView view = this.getView();
        view.invokeOperation("refresh");
    }

    /**
     * After every refresh operation the count in the parent tab title is computed again.
     */
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if ("refresh".equals(args.getOperateKey())) {
            this.setParentTabBillCount();
        }

    }

    /**
     * Marks that a search is in effect; doIgnoreAllNotices and showEmptyDataPage read this flag.
     */
    public void mobileSearchTextChange(MobileSearchTextChangeEvent args) {
        getPageCache().put(DO_SEARCH_TAG, "true");

    }

    /**
     * Called when the mobile search is cancelled. Setting "false" instead of removing the key
     * still fails every "true" check.
     */
    public void cancel() {
        getPageCache().put(DO_SEARCH_TAG, "false");
    }

    /**
     * A pull-down refresh also updates the parent tab count.
     */
    public void afterPushDownRefresh(AfterMobileListPushDownRefreshEvent evt) {
        super.afterPushDownRefresh(evt);
        this.setParentTabBillCount();
    }

    /**
     * Counts distinct notices that match this tab's filter and writes the count into the parent
     * tab title. Under cas_recclaim_m the tabannounce tab is updated, and under cas_claimnotice_m
     * the tab whose key equals listType. Any other parent, or no parent, is left as it is.
     */
    private void setParentTabBillCount() {
        IFormView parentView = this.getView().getParentView();
        if (parentView == null)
            return;
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("cas_claimannounce", "id", new QFilter[]{RecClaimNoticeMobUtils.getQFilter(this.getView(), (String) this.getView().getFormShowParameter().getCustomParam(LIST_TYPE))});
        String tabKey;
        String tabDesc;
        switch (parentView.getEntityId()) {
            case "cas_recclaim_m":
                tabKey = "tabannounce";
                tabDesc = ResManager.loadKDString("\u8ba4\u9886\u901a\u77e5", "RecClaimAnnounceMobListPlugin_3", "fi-cas-mobile");
                this.updateParentTabPage(parentView, tabKey, tabDesc, RecClaimNoticeMobUtils.distinctByPrimaryKey(dynamicObjects).size());
                break;
            case "cas_claimnotice_m":
                tabKey = (String) this.getView().getFormShowParameter().getCustomParam(LIST_TYPE);
                tabDesc = RecClaimNoticeMobUtils.getTabDescByTabKey(tabKey);
                this.updateParentTabPage(parentView, tabKey, tabDesc, RecClaimNoticeMobUtils.distinctByPrimaryKey(dynamicObjects).size());
                break;
        }


    }

    /**
     * Sets the tab text to the description plus the count in parentheses, shown as "99+" from 100
     * upward, e.g. 7 gives "(7)" and 120 gives "(99+)". updateView and sendFormAction carry the
     * new text to the parent form. A missing tab key does nothing.
     */
    private void updateParentTabPage(IFormView parentView, String tabKey, String tabDesc, Integer dataCount) {
        TabPage tabPage = parentView.getControl(tabKey);
        if (tabPage != null) {
            LocaleString lString = new LocaleString(tabDesc + "(" + (dataCount >= 100 ? "99+" : dataCount) + ")");
            tabPage.setText(lString);
            this.getView().getParentView().updateView(tabKey);
            this.getView().sendFormAction(this.getView().getParentView());
        }

    }

    /**
     * Adds the tab-specific filter on top of the platform filters for every list load, using an
     * empty listType when none was passed.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        QFilter filter = RecClaimNoticeMobUtils.getQFilter(this.getView(), this.getListType());
        e.getQFilters().add(filter);
    }

    /**
     * Replaces the default data provider, so every loaded page of rows passes through
     * GetListDataProvider.getData.
     */
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new GetListDataProvider(this));
    }

    /**
     * Wraps the list data load. After each load it shows either the empty-state view or the list,
     * sets pagetype on each row, and flags rows where the current user already has a submitted or
     * audited claim or appeal. It also copies tradetime into an added registtime field.
     */
    static class GetListDataProvider extends ListDataProvider {
        private final String pageType;
        private final AbstractMobListPlugin plugin;

        /**
         * Reads listType once at construction. An empty or missing value becomes "0", which
         * matches no tab case and gives the generic no-data tip.
         */
        public GetListDataProvider(AbstractMobListPlugin plugin) {
            this.plugin = plugin;
            String pageType = (String) plugin.getView().getFormShowParameter().getCustomParam(LIST_TYPE);
            if (StringUtils.isEmpty(pageType)) {
                this.pageType = "0";
            } else {
                this.pageType = pageType;
            }

        }

        public DynamicObjectCollection getData(int start, int limit) {
            DynamicObjectCollection rows = super.getData(start, limit);
            // An empty result shows the empty-state view and records IS_EMPTY_LIST as "true"; the
            // rows are returned undecorated.
            if (CollectionUtils.isEmpty(rows)) {
                this.showEmptyDataPage(this.plugin);
                this.plugin.getPageCache().put(RecClaimAnnounceMobListPlugin.IS_EMPTY_LIST, "true");
                return rows;
            } else {
                this.plugin.getPageCache().put(RecClaimAnnounceMobListPlugin.IS_EMPTY_LIST, "false");
                this.plugin.getView().setVisible(Boolean.TRUE, NOTICE_LIST_TAG);
                this.plugin.getView().setVisible(Boolean.FALSE, EMPTY_LIST_PICTURE_TAG);
                this.plugin.getView().setVisible(Boolean.TRUE, "btn_ignor_all", "btn_combined");
                // The search panel is shown again only while searching and not merging.
                if (this.plugin.getPageCache().get(PAGE_CACHE_SEARCHING) != null && this.plugin.getPageCache().get(PAGE_CACHE_MERGING) == null) {
                    this.plugin.getView().setVisible(Boolean.TRUE, "flexpanelap10");
                }

                Long userId = Long.valueOf(RequestContext.get().getUserId());
                ArrayList<String> ids = new ArrayList<>(rows.size());

                for (DynamicObject row : rows) {
                    ids.add(row.getString("billno"));
                }

                // Looks up claim bills for all bill numbers on this page in one query: created by
                // the current user, in submit or audit status, and of claim, change, adjust or
                // appeal type.
                QFilter claimno = new QFilter("claimno", "in", ids.toArray());
                QFilter creator = new QFilter("creator", "=", userId);
                QFilter billStatus = new QFilter("billStatus", "in", new String[]{BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.AUDIT.getValue()});
                QFilter qFilter = new QFilter("claimtype", "in", new String[]{ClaimTypeEnum.CLAIM.getValue(), ClaimTypeEnum.CHANGE.getValue(), ClaimTypeEnum.ADJUST.getValue(), ClaimTypeEnum.APPEAL.getValue()});
                DynamicObjectCollection cas_claimbills = QueryServiceHelper.query("cas_claimbill", "id,claimno,claimtype", new QFilter[]{claimno, creator, billStatus, qFilter});

                // pagetype is set per row for the three tabs, matching the model value chosen in
                // afterCreateNewData. Other page types keep the row's value.
                for (DynamicObject row : rows) {
                    switch (this.pageType) {
                        case "undo_page":
                            row.set("pagetype", "6");
                            break;
                        case "pending_page":
                            row.set("pagetype", "7");
                            break;
                        case "ignore_page":
                            row.set("pagetype", "8");
                            break;
                    }

                    String billno = row.getString("billno");

                    // Each matching claim bill flags the row: the appeal type sets appealme, and
                    // any of the other three types sets claimme. A row gets both flags when
                    // several bills share its billno.
                    for (DynamicObject cas_claimbill : cas_claimbills) {
                        if (billno.equals(cas_claimbill.getString("claimno"))) {
                            String claimtype = (String) cas_claimbill.get("claimtype");
                            String claimname = ClaimTypeEnum.APPEAL.getValue().equals(claimtype) ? "appealme" : "claimme";
                            row.set(claimname, Boolean.TRUE);
                        }
                    }
                }

                // registtime is added to the row type as a Date property and then filled from
                // tradetime for every row.
                rows.getDynamicObjectType().addProperty(new DynamicSimpleProperty("registtime", Date.class, null));
                for (DynamicObject row : rows) {
                    row.set("registtime", row.getDate("tradetime"));
                }

                return rows;
            }
        }

        /**
         * Picks the empty-state image and text. With neither the search flag nor the filter flag
         * "true", it shows the no-data picture and a tab-specific tip; otherwise it shows the
         * no-results picture and message. Either way the list panel, ignore-all, combine and
         * search panel are hidden and the empty picture panel is shown.
         */
        private void showEmptyDataPage(AbstractMobListPlugin plugin) {
            String doSearch = plugin.getPageCache().get(RecClaimAnnounceMobListPlugin.DO_SEARCH_TAG);
            String doFilter = plugin.getPageCache().get(RecClaimAnnounceMobListPlugin.DO_FILTER_TAG);
            Image image = plugin.getView().getControl("imageap_search");
            Label label = plugin.getView().getControl("labelap_search");
            if (!"true".equals(doSearch) && !"true".equals(doFilter)) {
                image.setUrl("/images/mobile/emotion/cwy_zwsj_512_320.png");
                label.setText(this.getNoDataTip(this.pageType));
            } else {
                image.setUrl("/images/mobile/emotion/skrl_ssbd_224_128.png");
                label.setText(ResManager.loadKDString("\u641c\u7d22\u4e0d\u5230\u7ed3\u679c", "RecClaimAnnounceMobListPlugin_18", "fi-cas-mobile"));
            }

            plugin.getView().setVisible(Boolean.FALSE, NOTICE_LIST_TAG);
            plugin.getView().setVisible(Boolean.TRUE, EMPTY_LIST_PICTURE_TAG);
            plugin.getView().setVisible(Boolean.FALSE, "btn_ignor_all", "btn_combined", "flexpanelap10");
        }

        /**
         * Returns one localized tip per tab key, with a generic tip for any other value such as
         * the default "0".
         */
        private String getNoDataTip(String pageType) {
            String tip;
            if ("undo_page".equals(pageType)) {
                tip = ResManager.loadKDString("\u60a8\u6ca1\u6709\u672a\u5904\u7406\u7684\u6570\u636e\uff0c\u5982\u6709\u65b0\u6570\u636e\uff0c\u7cfb\u7edf\u4f1a\u7ed9\u60a8\u53d1\u9001\u901a\u77e5\uff0c\u8bf7\u7559\u610f", "RecClaimAnnounceMobListPlugin_23", "fi-cas-mobile");
            } else if ("pending_page".equals(pageType)) {
                tip = ResManager.loadKDString("\u60a8\u6ca1\u6709\u7a0d\u540e\u5904\u7406\u7684\u6570\u636e\uff0c\u53ef\u5c06\u6682\u4e0d\u5904\u7406\u7684\u6570\u636e\u79fb\u81f3\u6b64\u5904\u3002", "RecClaimAnnounceMobListPlugin_24", "fi-cas-mobile");
            } else if ("ignore_page".equals(pageType)) {
                tip = ResManager.loadKDString("\u60a8\u6ca1\u6709\u5ffd\u7565\u8fc7\u4efb\u4f55\u6570\u636e\uff0c\u53ef\u5c06\u4e0d\u5173\u6ce8\u7684\u6570\u636e\u79fb\u81f3\u6b64\u5904\u3002", "RecClaimAnnounceMobListPlugin_25", "fi-cas-mobile");
            } else {
                tip = ResManager.loadKDString("\u6682\u65e0\u6570\u636e", "RecClaimAnnounceMobListPlugin_19", "fi-cas-mobile");
            }

            return tip;
        }
    }

    /**
     * Returns listType or an empty string, so the switch statements on it never receive null.
     */
    private String getListType() {
        return this.getView().getFormShowParameter().getCustomParam(LIST_TYPE) == null ? "" : (String) this.getView().getFormShowParameter().getCustomParam(LIST_TYPE);
    }

    /**
     * Turns multi-select on billlistap on or off through a metadata update that also carries type
     * advgrid.
     */
    private void setIsMultiSelect(boolean isMulti) {
        Map<String, Object> map = new HashMap<>();
        map.put("ismul", isMulti);
        map.put("type", "advgrid");
        this.getView().updateControlMetadata("billlistap", map);
    }

    /**
     * Merges new properties into the control's current client view state, starting from an empty
     * map when there is none. The whole merged map is sent back with setData, so properties set
     * earlier are kept.
     */
    private void setCustomCtrlProp(String controlId, Map<String, Object> data) {
        CustomControl node = this.getView().getControl(controlId);
        IClientViewProxy proxy = node.getView().getService(IClientViewProxy.class);
        Map<String, Object> viewState = (Map) proxy.getViewState(node.getKey());
        if (viewState == null) {
            viewState = new HashMap<>();
        }

        viewState.putAll(data);
        node.setData(viewState);
    }

    /**
     * Single-property form of the method above, e.g. setting type to 5 sends the map {type: 5}.
     */
    private void setCustomCtrlProp(String controlId, String prop, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(prop, value);
        this.setCustomCtrlProp(controlId, data);
    }

    /**
     * Handles clicks from the more-menu custom control. The JSON event arguments carry nodeKey,
     * which picks the action, and targetId, the notice's billno. Ignore, cancel-ignore and hold-on
     * show a success notice after their handler runs; cancel merge goes to doCancelMerge. The
     * selection is cleared after any click from that control, including unknown node keys.
     */
    public void customEvent(CustomEventArgs e) {
        String key = e.getKey();
        String eventName = e.getEventName();
        if ("custom_control_menu_more".equals(key) && "click".equals(eventName)) {
            Map<String, Object> data = SerializationUtils.fromJsonString(e.getEventArgs(), Map.class);
            switch (data.get("nodeKey").toString()) {
                case "menu_item_ignore":
                    this.ignoreClickEvent(data);
                    this.getView().showSuccessNotification(ResManager.loadKDString("\u5ffd\u7565\u6210\u529f\u3002", "RecClaimAnnounceMobListPlugin_20", "fi-cas-mobile"));
                    break;
                case "menu_item_cancel_ignore":
                    this.cancelIgnoreClickEvent(data);
                    this.getView().showSuccessNotification(ResManager.loadKDString("\u53d6\u6d88\u5ffd\u7565\u6210\u529f\u3002", "RecClaimAnnounceMobListPlugin_21", "fi-cas-mobile"));
                    break;
                case "menu_item_hold_on":
                    this.handOutClickEvent(data);
                    this.getView().showSuccessNotification(ResManager.loadKDString("\u5df2\u8f6c\u5230\u7a0d\u540e\u5904\u7406\u5217\u8868\u3002", "RecClaimAnnounceMobListPlugin_22", "fi-cas-mobile"));
                    break;
                case "menu_item_cancel_merge":
                    this.doCancelMerge(data);
                    break;
                default:
                    break;
            }

            BillList billList = this.getView().getControl("billlistap");
            billList.clearSelection();
        }

    }

    /**
     * Moves a notice to the pending list for the current user. It finds the notice id by billno,
     * then in a new transaction deletes this user's category rows for that notice, whatever their
     * type, and saves one PENDING_NOTICE row. A notice that was ignored is therefore no longer
     * ignored. The list refreshes afterwards.
     */
    private void handOutClickEvent(Map<String, Object> data) {
        DynamicObject claim = QueryServiceHelper.queryOne("cas_claimannounce", "id", new QFilter[]{new QFilter("billno", "=", data.get("targetId").toString())});
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("cas_claim_category");
        dynamicObject.set("userid", Long.valueOf(RequestContext.get().getUserId()));
        dynamicObject.set("noticeid", claim.getString("id"));
        dynamicObject.set("type", ClaimCategoryEnum.PENDING_NOTICE.getCode());

        try (TXHandle tx = TX.requiresNew()) {
            //先删除原始数据
            DeleteServiceHelper.delete("cas_claim_category",
                    new QFilter[]{new QFilter("userid", "=", dynamicObject.get("userid"))
                             .and("noticeid", "=", dynamicObject.get("noticeid"))});

            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        }
        this.refresh();
    }

    /**
     * Removes only this user's IGNORE_BILL row for the notice found by billno; pending rows are
     * untouched and no new category row is written.
     */
    private void cancelIgnoreClickEvent(Map<String, Object> data) {
        DynamicObject claim = QueryServiceHelper.queryOne("cas_claimannounce", "id", new QFilter[]{new QFilter("billno", "=", data.get("targetId").toString())});
        DeleteServiceHelper.delete("cas_claim_category",
                new QFilter[]{new QFilter("userid", "=", Long.valueOf(RequestContext.get().getUserId()))
                         .and("noticeid", "=", claim.getLong("id"))
                         .and("type", "=", ClaimCategoryEnum.IGNORE_BILL.getCode())
                });
        this.refresh();
    }


    /**
     * Ignores a single notice found by billno through the same delete-then-save path as
     * ignore-all, then refreshes.
     */
    private void ignoreClickEvent(Map<String, Object> data) {
        DynamicObject claim = QueryServiceHelper.queryOne("cas_claimannounce", "id", new QFilter[]{new QFilter("billno", "=", data.get("targetId").toString())});
        this.ignoreNotices((String) this.getView().getFormShowParameter().getCustomParam(LIST_TYPE), new Long[]{claim.getLong("id")});
        this.refresh();
    }


}
