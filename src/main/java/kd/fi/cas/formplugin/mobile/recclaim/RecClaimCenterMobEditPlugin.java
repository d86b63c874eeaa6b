/*
 * Drives the mobile edit page of a receipt claim notice. Before data binding it fills the payer
 * fields and expands merged child notices into detail or ticket rows. It also drops unhandled
 * appeal rows, totals the remaining amounts, embeds audited appeal or change claim forms and sets
 * captions. The "beforeaccount" operation runs a server pre-check that either stops with a tip,
 * asks for confirmation through confirmCallBack, or invokes "claimaccount" directly. Results of
 * later operations and closed pop-ups (forwarding, rejection) drive refreshes of the parent list
 * pages, and the page cache key "addContainerCache" carries embedded panel keys from one binding
 * to the next.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.enums.BillStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimHandleStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimTypeEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.MergeStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.helper.CasServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.helper.MulLanguageHelper;
import kd.fi.cas.formplugin.mobile.recclaim.helper.RecClaimHelper;
import kd.fi.cas.formplugin.mobile.recclaim.result.InvokeResult;
import kd.fi.cas.formplugin.mobile.recclaim.utils.EmptyUtil;
import kd.fi.cas.formplugin.mobile.recclaim.utils.RecClaimNoticeMobUtils;

public class RecClaimCenterMobEditPlugin extends AbstractMobBillPlugIn implements RowClickEventListener {

    /**
     * Serves as both the card entry control key and the entry entity key in the model, so row
     * clicks and row data refer to the same rows.
     */
    private static final String ENTRYENTITY = "entryentity";
    private static final String ENTRY_SUMMARY_MONEY = "entrysummary_money";
    private static final String OPPUNIT = "oppunit";
    private static final String OPPUNIT_LABEL = "labelap5";
    private static final String DRAWER_NAME = "drawername";
    private static final String PAYER_BASE = "recbasepayer";
    /**
     * Read with getBoolean; rows where it is true are left out of the amount total in
     * handleEntryPanel.
     */
    private static final String IS_CANCEL = "e_billstatus";
    private static final String CLAIM_TYPE = "e_claimtype";
    /**
     * Read with getBoolean in removeAppeal: an appeal or change row is removed only while this
     * flag is false.
     */
    private static final String HANDLE_STATUS = "e_handlestatus";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The control lookup may return null, so the row click listener is only registered when
        // the grid exists on the layout.
        AbstractGrid entryentity = this.getView().getControl(ENTRYENTITY);
        if (entryentity != null) {
            entryentity.addRowClickListener(this);
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // The event source is cast to CardEntry, and the entry key check limits handling to the
        // claim entry.
        CardEntry source = (CardEntry) evt.getSource();
        if (ENTRYENTITY.equals(source.getEntryKey())) {
            // The row index comes from the model's current row of the entry rather than from the
            // event.
            int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY);
            //认领单点击单据行
            RecClaimPageJumpHandler.claimAnnounceToAnnounceEntry(this, rowIndex);
            //认业务--->认业务编辑
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // The steps run in sequence; removeAppeal comes before handleEntryPanel, so removed appeal
        // and change rows are already gone when the entry amounts are totalled.
        super.beforeBindData(e);
        //处理付款方
        handlePayer();
        //处理合并认领单
        handleMerge();
        //处理头
        handleHeader();
        //移除诉求
        removeAppeal();
        //处理子单据面板
        handleEntryPanel();
        //处理诉求
        handleShowAppeal();
        //处理字段标题
        handleFieldCaption();
        // 处理 注册时间
        handlerRegistTime();
    }

    private void handlerRegistTime() {
        Object businesstype = this.getModel().getValue("businesstype");
        // Only ticket claims ("recticket") copy the trade time into the registration time; other
        // business types keep their stored value.
        if ("recticket".equals(businesstype)) {
            this.getModel().setValue("registtime",this.getModel().getValue("tradetime"));
        }
    }

    private void handleFieldCaption() {

        IDataModel model = this.getModel();
        Object mergestatus = model.getValue("mergestatus");
        // The merge status and the business type together choose the amount caption. The
        // trade time caption depends on the business type alone.
        boolean isMergeBill = MergeStatusEnum.ALMARGE.getValue().equals(mergestatus);
        Object businesstype = model.getValue("businesstype");
        boolean isRecBill = "rec".equals(businesstype);
        // For example a merged bill whose business type is "rec" asks for the alias with (true,
        // true); an unmerged ticket bill asks with (false, false).
        String reamountFieldAlias = MulLanguageHelper.getReamountFieldAlias(isRecBill, isMergeBill);
        String tradetimeFieldAlias = MulLanguageHelper.getTradetimeFieldAlias(isRecBill);

        // Both controls are used without a null check, so the form must contain the "reamount" and
        // "tradetime" fields.
        FieldEdit reamountFieldEdit = getControl("reamount");
        LocaleString reamountCaption = new LocaleString();
        reamountCaption.setLocaleValue(reamountFieldAlias);
        reamountFieldEdit.setCaption(reamountCaption);

        FieldEdit tradetimeFieldEdit = this.getControl("tradetime");
        tradetimeFieldEdit.setCaption(new LocaleString(tradetimeFieldAlias));
    }

    //处理合并认领单
    private void handleMerge() {
        //查询合并认领单
        List<DynamicObject> margeBills = RecClaimHelper.getAllChildNoticeBill(getModel().getDataEntity().getPkValue());
        // The child notices loaded above by this bill's primary key each become one new row; "rec"
        // fills the detail entry, and any other business type, null included, takes the ticket
        // branch.
        String type = (String) getModel().getValue("businesstype");
        if ("rec".equals(type)) {
            //认收单
            DynamicObjectCollection detailentryentity = (DynamicObjectCollection) this.getModel().getValue("detailentryentity");
            // Rows are appended with addNew and the entry is not cleared first, so each child
            // notice adds one row per binding pass.
            for (DynamicObject margeBill : margeBills) {
                DynamicObject addNew = detailentryentity.addNew();
                addNew.set("e_billno", margeBill.getString("tradedetailno"));
                addNew.set("e_tracebillno", margeBill.getString("detailid"));
                addNew.set("e_bankaccount", margeBill.get("accountbank"));
                addNew.set("e_tracedate", margeBill.getDate("tradetime"));
                // A child without a bank gives a null bank name here, while the ticket branch uses
                // an empty string for a missing draft bill type.
                String bankName = null == margeBill.getDynamicObject("bank") ? null : margeBill.getDynamicObject("bank").getString("name");
                addNew.set("e_opeanbank", bankName);
                addNew.set("e_reamount", margeBill.getBigDecimal("reamount"));
                addNew.set("e_oppbanknumber", margeBill.getString("oppbanknumber"));
                addNew.set("e_oppbank", margeBill.getString("oppbank"));
                addNew.set("e_datasource", margeBill.getString("datasource"));
                addNew.set("e_description", margeBill.getString("description"));
            }
            // updateView is needed so the rows added in memory are shown on the client.
            this.getView().updateView("detailentryentity");
        } else {
            //认票单
            this.getView().setVisible(Boolean.FALSE, "detailentry");
            DynamicObjectCollection ticketentryentity = (DynamicObjectCollection) this.getModel().getValue("ticketentryentity");
            for (DynamicObject margeBill : margeBills) {
                DynamicObject addNew = ticketentryentity.addNew();
                addNew.set("e_ticketbillno", margeBill.getString("tradedetailno"));
                addNew.set("e_ticketamount", margeBill.getBigDecimal("reamount"));
                String name = null == margeBill.getDynamicObject("draftbilltype") ? "" : margeBill.getDynamicObject("draftbilltype").getString("name");
                addNew.set("e_draftbilltype", name);
                addNew.set("e_ticketdescription", margeBill.getString("description"));
                addNew.set("e_ticketdate", margeBill.getDate("tradetime"));
                addNew.set("e_draftbillexpiredate", margeBill.getDate("draftbillexpiredate"));
                addNew.set("e_drawername", margeBill.getString("drawername"));
                addNew.set("e_ticketname", margeBill.getString("detailid"));
                addNew.set("e_ticketsource", margeBill.getString("datasource"));
            }
            //认票
            this.getView().updateView("ticketentryentity");
        }
    }

    //处理诉求
    private void handleShowAppeal() {
        Container control = this.getControl("flex_panelap_appeal");
        //先移除之前的诉求单
        String addContainerCache = this.getPageCache().get("addContainerCache");
        // Panels embedded by an earlier pass are deleted first, so rebinding does not stack
        // duplicate appeal forms in the container.
        if (EmptyUtil.isNotEmpty(addContainerCache)) {
            control.deleteControls(addContainerCache.split(","));
        }
        IDataModel iDataModel = this.getModel();
        String claimstatus = (String) iDataModel.getValue("claimstatus");
        // Appeal forms are embedded only when the claim status is appeal or change; otherwise the
        // container is left as it is.
        if (StringUtils.equals(claimstatus, ClaimStatusEnum.APPEAL.getValue()) || StringUtils.equals(claimstatus, ClaimStatusEnum.CHANGE.getValue())) {
            //已诉求或已修改---显示诉求单
            String claimNo = (String) iDataModel.getValue("billno");
            // Selects claim bills for this bill number whose claim type is appeal or change, that
            // are audited and whose handle status is NOTCLAIM.
            QFilter qFilter = new QFilter("claimno", "=", claimNo);
            qFilter.and(new QFilter("claimtype", "in", new String[]{ClaimTypeEnum.APPEAL.getValue(), ClaimTypeEnum.CHANGE.getValue()}));
            qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
            qFilter.and(new QFilter("handlestatus", "=", ClaimHandleStatusEnum.NOTCLAIM.getValue()));
            List<Object> colls = QueryServiceHelper.queryPrimaryKeys("cas_claimbill", new QFilter[]{qFilter},null,-1);
            if (EmptyUtil.isNoEmpty(colls)) {
                StringBuilder flexNumber = new StringBuilder();
                List<String> lst = new ArrayList<>(colls.size());
                // Each key gets its own panel keyed by position, e.g. two keys give
                // "flexpanelaptemp0" and "flexpanelaptemp1", each hosting one appeal form.
                for(int i = 0; i<colls.size(); i++)
                {
                    // The builder is reused, so it is emptied before each key is built.
                    flexNumber.setLength(0);
                    flexNumber.append("flexpanelaptemp").append(i);
                    FlexPanelAp flex = new FlexPanelAp();
                    flex.setKey(flexNumber.toString());
                    // Grow and shrink of zero keep each embedded panel at its own size inside the
                    // container.
                    flex.setGrow(0);
                    flex.setShrink(0);
                    // The panel is added before showForm so the target key exists when the form
                    // opens inside it.
                    control.addControls(Collections.singletonList(flex.createControl()));

                    BillShowParameter showParameter = new BillShowParameter();
                    showParameter.setFormId("cas_claimappeal_m");
                    showParameter.getOpenStyle().setShowType(ShowType.InContainer);
                    showParameter.getOpenStyle().setTargetKey(flexNumber.toString());
                    lst.add(flexNumber.toString());
                    // The embedded cas_claimappeal_m form opens the claim bill with this primary
                    // key.
                    showParameter.setPkId(colls.get(i));
                    this.getView().showForm(showParameter);
                }
                // The keys are stored comma-joined, e.g. "flexpanelaptemp0,flexpanelaptemp1", and
                // split again at the start of the next call to delete those panels.
                this.getPageCache().put("addContainerCache", String.join(",",lst));
                // The container is made visible only when at least one matching appeal was found.
                this.getView().setVisible(Boolean.TRUE,"flex_panelap_appeal");
            }
        }
    }

    //移除已诉求的单据
    private void removeAppeal() {
        DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity(ENTRYENTITY);
        // Matching rows are first collected into a list and then passed to removeAll, so the
        // collection is not changed while it is being streamed; a row is removed when its type is
        // appeal or change and its handle flag is false.
        dynamicObjects.removeAll(dynamicObjects.stream().filter(dy -> (ClaimTypeEnum.APPEAL.getValue().equals(dy.get(CLAIM_TYPE)) || ClaimTypeEnum.CHANGE.getValue().equals(dy.get(CLAIM_TYPE))) && !dy.getBoolean(HANDLE_STATUS)).collect(Collectors.toList()));
        this.getView().updateView(ENTRYENTITY);
    }

    //处理付款方
    private void handlePayer() {
        String type = (String) this.getModel().getValue("paymenttype");
        // For any payment type except "other", the type is copied to paymentbasetype and recpayer
        // to recbasepayer; with "other" both keep their stored values.
        if (!StringUtils.equals(type, "other")) {
            this.getModel().setValue("paymentbasetype", type);
            this.getModel().setValue(PAYER_BASE, this.getModel().getValue("recpayer"));
        }
    }

    //处理头
    private void handleHeader() {
        Label oppunitLabel = this.getControl(OPPUNIT_LABEL);
        // The counterparty label shows the oppunit value, which is cast to String.
        oppunitLabel.setText((String) this.getModel().getValue(OPPUNIT));
        if ("recticket".equals(this.getModel().getValue("businesstype"))) {
            // Only merged ticket claims overwrite the drawer name with the counterparty unit.
            if (MergeStatusEnum.ALMARGE.getValue().equals(this.getModel().getValue("mergestatus"))) {
                this.getModel().setValue(DRAWER_NAME, this.getModel().getValue(OPPUNIT));
            }
        }
    }

    //处理子单据
    private void handleEntryPanel() {
        IDataModel model = this.getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity(ENTRYENTITY);
        // Sums e_receivableamt over rows whose flag is false, starting from zero; rows of 100, 50
        // (flag true) and 30 give 130, and an empty entry gives 0.
        BigDecimal reAmount = entryEntity.stream().filter(dy -> !dy.getBoolean(IS_CANCEL)).map(dynamicObject -> (BigDecimal) dynamicObject.get("e_receivableamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
        Label entryCountMoneyLabel = this.getControl(ENTRY_SUMMARY_MONEY);
        // The total is formatted with the bill's header currency.
        entryCountMoneyLabel.setText(CurrencyFormatHelper.getCurrencyFormatStr((DynamicObject) model.getValue("currency"), reAmount));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only the "beforeaccount" operation key is intercepted; other operations pass through
        // unchanged.
        if ("beforeaccount".equals(operateKey)) {
            //认领入账
            claimAccount();
        }
    }

    private void claimAccount() {
        Object primaryKeyValue = this.getModel().getDataEntity().getPkValue();
        // Runs the server-side pre-check for booking this bill, by its primary key.
        InvokeResult ret = CasServiceHelper.beforeAccount(primaryKeyValue);
        //提示信息 终止
        if (!ret.isSuccess()) {
            // The result keys "showMessge" and "showConfirm" pick the reaction: a tip only, or an
            // OK/Cancel prompt; a failure carrying neither key shows nothing.
            if (ret.get("showMessge") != null) {
                this.getView().showTipNotification(ret.getMsg());
            } else if (ret.get("showConfirm") != null) {
                //给用户确认
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("beforeaccount", this);
                // The callback id "beforeaccount" ties the answer to confirmCallBack, which then
                // runs the booking.
                this.getView().showConfirm(ret.getMsg(), MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
            }
            // On any failure the method returns, so "claimaccount" runs here only when the
            // pre-check succeeds.
            return;
        }
        this.getView().invokeOperation("claimaccount");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        // Acts only on the prompt raised by claimAccount and only when the user accepted it.
        if (e.getCallBackId().equals("beforeaccount") && e.getResult() == MessageBoxResult.Yes) {
            //调用入账操作
            this.getView().invokeOperation("claimaccount");
            // The form is refreshed after the booking started from the confirmation.
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        // The user picker opens after forwarding whatever the operation result; its selection
        // returns through closedCallBack with action id "transpond".
        if ("transpond".equals(operateKey)) {
            //转认领  弹框(选人)
            RecClaimPageJumpHandler.showTranspondUserListPage(this);
        } else if ("rejectclaim".equals(operateKey)) {
            //驳回认领
            if (args.getOperationResult().isSuccess()) {
                // The reject pre-check and the reject page run only when the reject operation
                // itself succeeded.
                beforeRejectClaim();
            }
        } else if ("claimaccount".equals(operateKey) && result.isSuccess()) {
            //认领
            refreshParentPageAfterOpt();
            // Only when the parent form is the claim center tab does a successful booking move on
            // to the unconfirmed list.
            if ("cas_claimcenter_tab_m".equals(this.getView().getFormShowParameter().getParentFormId())) {
                //从认领中心页面跳转进来,操作成功以后,跳转到待认领列表
                jumpToToAccountNoticeList();
            }
        } else if ("cancelaccount".equals(operateKey) && result.isSuccess()) {
            //取消认领
            refreshParentPageAfterOpt();
        }
    }

    //驳回认领前校验
    private void beforeRejectClaim() {
        String billNo = (String) this.getModel().getValue("billno");
        InvokeResult ret = CasServiceHelper.beforeRejectClaim(billNo);
        // A failed reject pre-check shows its message and opens no page.
        if (!ret.isSuccess()) {
            this.getView().showTipNotification(ret.getMsg());
            return;
        }
        List rejectData = (List) ret.get("rejectData");
        // The reject data from the pre-check is serialized to JSON and handed to the reject page.
        String json = SerializationUtils.toJsonString(rejectData);
        RecClaimPageJumpHandler.showRejectClaimPage(this, json);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        // Both branches need non-null return data, so a pop-up closed without returning data
        // changes nothing.
        if (actionId.equals("transpond") && evt.getReturnData() != null) {
            //转认领
            transpond(evt);
        } else if (actionId.equals("cas_rejectclaim_m") && evt.getReturnData() != null) {
            //驳回认领
            rejectClaim(evt);
            // After rejecting, the parent list pages and this form are refreshed.
            refreshParentPageAfterOpt();
        }
    }

    private void rejectClaim(ClosedCallBackEvent evt) {
        // Return data is expected as a HashMap; a null map returns before any server call.
        Map returnDataMap = (HashMap) evt.getReturnData();
        if (returnDataMap == null) {
            return;
        }
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        CasServiceHelper.rejectClaim(returnDataMap, pkValue);
        this.getView().showSuccessNotification(ResManager.loadKDString("驳回认领结果成功。", "RecClaimCenterMobEditPlugin_5", "fi-cas-mobile"));

    }

    private void transpond(ClosedCallBackEvent evt) {
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) evt.getReturnData();
        // The selected user keys are collected into a set, so a user picked twice counts once.
        Set<Object> userPks = returnData.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
        // The names of the selected users are looked up and stored in a map by id, which is then
        // passed on for forwarding.
        DynamicObjectCollection users = QueryServiceHelper.query("bos_user", "id,name", new QFilter("id", "in", userPks).toArray());
        Map<Object, String> userIdNames = new HashMap<>();
        for (DynamicObject user : users) {
            userIdNames.put(user.get("id"), user.getString("name"));
        }
        // Only the current bill's id is forwarded.
        Object[] selectids = new Object[]{this.getModel().getValue("id")};
        InvokeResult ret = CasServiceHelper.transpond(userIdNames, selectids);
        // On success the parent list is refreshed, the action is sent to the parent view, and the
        // data is marked unchanged before closing; a failed forward shows nothing.
        if (ret.isSuccess()) {
            this.getView().showSuccessNotification(ResManager.loadKDString("转发成功。", "RecClaimCenterMobEditPlugin_6", "fi-cas-mobile"));
            IFormView parentView = this.getView().getParentView();
            parentView.invokeOperation("refresh");
            this.getView().sendFormAction(parentView);
            this.getModel().setDataChanged(false);
            this.getView().close();
        }
    }

    /**
     * Both list pages are found by form id among the parent pages and refreshed, then this form
     * refreshes itself.
     */
    private void refreshParentPageAfterOpt() {
        RecClaimNoticeMobUtils.refreshTargetParentPage(this.getView(), "cas_claimanno_moblist");
        RecClaimNoticeMobUtils.refreshTargetParentPage(this.getView(), "cas_claimcenter_index_m");
        this.getView().invokeOperation("refresh");
    }

    private void jumpToToAccountNoticeList() {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("cas_claimcenter_tab_m");
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setCaption(ResManager.loadKDString("认领中心", "RecClaimCenterMobEditPlugin_12", "fi-cas-mobile"));
        // The custom parameter "listType" = "unconfirm_page" tells the claim center tab which list
        // to open.
        parameter.setCustomParam("listType", "unconfirm_page");
        this.getView().showForm(parameter);
    }

}
