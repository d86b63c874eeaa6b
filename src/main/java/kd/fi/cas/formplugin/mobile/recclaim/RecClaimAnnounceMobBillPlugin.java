/*
 * Drives the mobile form for a receipt claim notice. Before binding, it aligns the payer base-data
 * fields and, for ticket notices, copies the trade time into the registration time. After binding,
 * it fills the merged child rows, the header label and the claimed/appealed flags, then filters
 * and totals the claim entries, embeds pending appeal or change bills and sets captions. Claim and
 * appeal operations are pre-checked through service helpers, then cancelled and carried out as a
 * push to a claim bill. Forwarding runs as a chain: a successful transpond opens a user picker,
 * whose close callback forwards the notice and may reopen it with a flag that prompts the user to
 * continue or ignore. The page cache keeps the keys of embedded panels and the expand state of the
 * "more" panel.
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
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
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
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.constant.ClaimCategoryEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.BillStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimHandleStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimTypeEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.MergeStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.helper.CasServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.helper.MulLanguageHelper;
import kd.fi.cas.formplugin.mobile.recclaim.helper.RecClaimHelper;
import kd.fi.cas.formplugin.mobile.recclaim.result.InvokeResult;
import kd.fi.cas.formplugin.mobile.recclaim.temp.TempPush;
import kd.fi.cas.formplugin.mobile.recclaim.utils.EmptyUtil;
import kd.fi.cas.formplugin.mobile.recclaim.utils.RecClaimNoticeMobUtils;

/**
 * Description 应认领业务处理
 */
public class RecClaimAnnounceMobBillPlugin extends AbstractMobBillPlugIn implements RowClickEventListener {

    /**
     * Custom parameter key checked by handleBySrcPage; only its presence matters, not its value,
     * and when present the toolbar is hidden.
     */
    public final static String FROM_CLAIM_BILL = "fromClaimBill";

    /**
     * 认领信息明细
     */
    private static final String ENTRYENTITY = "entryentity";

    /**
     * Label control that receives the formatted entry total computed in handleEntryPanel.
     */
    private static final String ENTRYSUMMARYMONEY = "entrysummary_money"; //明细合计

    /**
     * 表头对方单位
     */
    private static final String OPPUNIT = "oppunit";
    /**
     * Label control whose text is set to the header oppunit value in handleHeader.
     */
    private static final String OPPUNIT_LABEL = "labelap5";

    /**
     * Field overwritten with the oppunit value for merged ticket notices in handleHeader.
     */
    private static final String DRAWER_NAME = "drawername";

    /**
     * Payer base-data field filled from recpayer in handlePayer when the payment type is set and
     * is not "other".
     */
    private static final String PAYER_BASE = "recbasepayer";

    /**
     * 认领状态(entryentity的数据，根据e_billstatus == ture判断认领记录已经作废)
     */
    private static final String IS_CANCEL = "e_billstatus";

    /**
     * 类型
     */
    private static final String CLAIM_TYPE = "e_claimtype";

    /**
     * 处理状态
     */
    private static final String HANDLE_STATUS = "e_handlestatus";

    /**
     * 弹窗回调
     */
    private static final String CALLBACKID_CONTINUE_REC_CLAIM = "CONTINUE_REC_CLAIM";

    /**
     * Custom parameter key that transpond sets to "true" when it reopens the notice;
     * afterBindDataShowConfirm only tests it for non-null.
     */
    private static final String SHOW_CONFIRM_CONTINUE_REC_CLAIM = "SHOW_CONFIRM_CRC";

    /**
     * Page cache key holding "true" or "false"; when the key is absent it counts as collapsed, so
     * the first click expands the panel.
     */
    private static final String IS_OPEN = "is_open";

    /**
     * Only delegates to the base class.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    /**
     * Registers the more/less panel click and the entry row click; the row listener is attached
     * only when the entry grid control exists in the view.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("panel_more_less");
        AbstractGrid entryentity = this.getView().getControl(ENTRYENTITY);
        if (entryentity != null) {
            entryentity.addRowClickListener(this);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The event source is cast to Control to read its key, so any click routed here must come
        // from a control.
        String optKey = ((Control) evt.getSource()).getKey();
        if (StringUtils.equals("panel_more_less", optKey)) {
            //点击更多
            clickEventOfPanelMoreOrLess();
        }
    }

    /**
     * Runs before binding, so the view shows the adjusted payer and registration time values when
     * the data is bound.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        handlePayer();
        handlerRegistTime();
    }

    /**
     * Order matters: removeAppeal runs before handleEntryPanel, so the total also excludes
     * unhandled appeal and change rows. For example, a claim row of 100, an unhandled appeal row
     * of 30 and a cancelled claim row of 50 give a total of 100. The confirm prompt runs last,
     * after the view is built.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //从认领单打开时隐藏工具栏
        handleBySrcPage();
        //合单信息
        handleMerge();
        //表头信息
        handleHeader();
        //已认领/已申诉 单据头标签
        handleClaimedLabel();
        //明细里剔除未处理的申诉、变更行
        removeAppeal();
        //明细合计金额
        handleEntryPanel();
        //展示申诉、变更申请
        handleShowAppeal();
        //设置字段名称
        handleFieldCaption();
        //转发后提示继续认领或忽略
        afterBindDataShowConfirm();
    }

    /**
     * 转发后重新打开时，提示选择继续认领或忽略该单
     */
    private void afterBindDataShowConfirm() {
        // Only the presence of the flag set by transpond is tested; a normal open has no such
        // parameter and shows no prompt.
        Object showConfirm = this.getView().getFormShowParameter().getCustomParam(SHOW_CONFIRM_CONTINUE_REC_CLAIM);
        if (showConfirm != null) {
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CALLBACKID_CONTINUE_REC_CLAIM, this);
            Map<Integer, String> btnNameMaps = new HashMap<>();
            // Button captions are keyed by MessageBoxResult values: Cancel is relabelled as the
            // ignore choice and Yes as the continue choice.
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("忽略", "RecClaimAnnounceMobBillPlugin_10", "fi-cas-mobile"));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("继续认领", "RecClaimAnnounceMobBillPlugin_11", "fi-cas-mobile"));
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            String msg = ResManager.loadKDString("选择继续认领则返回通知单，\r\n" +
                    "选择忽略则忽略该单并返回列表", "RecClaimAnnounceMobBillPlugin_16", "fi-cas-mobile");
            // The callback id routes the user's answer to confirmCallBack.
            this.getView().showConfirm(msg, this.getModel().getChangeDesc(), options, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);
        }
    }

    /**
     * Acts only on the ignore answer, which arrives as Cancel; continuing just dismisses the
     * prompt and leaves the notice open.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        if (StringUtils.equals(e.getCallBackId(), CALLBACKID_CONTINUE_REC_CLAIM)) {
            if (e.getResult() == MessageBoxResult.Cancel) {
                //忽略经办通知单
                ignoreNotices(getModel().getValue("id"));
                //提示操作成功并关闭单据返回列表，然后清除单据数据改变状态,刷新列表
                this.getView().showSuccessNotification(ResManager.loadKDString("忽略成功。", "RecClaimAnnounceMobBillPlugin_13", "fi-cas-mobile"));
                // Refreshes the notice list page before closing, and clears the changed flag so
                // the close is not treated as leaving modified data.
                RecClaimNoticeMobUtils.refreshTargetParentPage(getView(), "cas_claimanno_moblist");
                this.getModel().setDataChanged(false);
                this.getView().close();
            }
        }
    }

    /**
     * 忽略经办通知单
     */
    private void ignoreNotices(Object id){
        // Builds one cas_claim_category record that ties the current user to this notice with the
        // IGNORE_BILL category.
        DynamicObject[] dynamicObjects = new DynamicObject[1];
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("cas_claim_category");
        dynamicObject.set("userid", Long.valueOf(RequestContext.get().getUserId()));
        dynamicObject.set("noticeid", id);
        dynamicObject.set("type", ClaimCategoryEnum.IGNORE_BILL.getCode());
        dynamicObjects[0] = dynamicObject;
        // Runs in a new transaction, independent of any outer one. Any existing category row for
        // the same user and notice is deleted before the save, so each user/notice pair ends with
        // just this ignore record, whatever its earlier type was.
        try (TXHandle ignored = TX.requiresNew()) {
            DeleteServiceHelper.delete("cas_claim_category", new QFilter[]{new QFilter("userid", "=", Long.valueOf(RequestContext.get().getUserId())).and("noticeid", "=", id)});
            SaveServiceHelper.save(dynamicObjects);
        }
    }

    /**
     * 票据类型时，登记时间取交易时间
     */
    private void handlerRegistTime() {
        // Only the "recticket" business type copies tradetime into registtime; other types keep
        // their stored registtime.
        Object businesstype = this.getModel().getValue("businesstype");
        if ("recticket".equals(businesstype)) {
            this.getModel().setValue("registtime", this.getModel().getValue("tradetime"));
        }
    }

    /**
     * 处理字段名称
     */
    private void handleFieldCaption() {
        // The captions of reamount and tradetime come from MulLanguageHelper, chosen by the two
        // flags below.
        IDataModel model = this.getModel();
        Object mergestatus = model.getValue("mergestatus");
        // The captions depend on whether the notice is merged and on whether the business type
        // is "rec".
        boolean isMergeBill = MergeStatusEnum.ALMARGE.getValue().equals(mergestatus);
        Object businesstype = model.getValue("businesstype");
        boolean isRecBill = "rec".equals(businesstype);
        String reamountFieldAlias = MulLanguageHelper.getReamountFieldAlias(isRecBill, isMergeBill);
        String tradetimeFieldAlias = MulLanguageHelper.getTradetimeFieldAlias(isRecBill);
        // Captions are set as LocaleString values on the field controls; the bound data is not
        // touched.
        FieldEdit reamountFieldEdit = this.getControl("reamount");
        LocaleString reamountCaption = new LocaleString();
        reamountCaption.setLocaleValue(reamountFieldAlias);
        reamountFieldEdit.setCaption(reamountCaption);
        FieldEdit tradetimeFieldEdit = this.getControl("tradetime");
        tradetimeFieldEdit.setCaption(new LocaleString(tradetimeFieldAlias));
    }

    /**
     * Removes entry rows whose type is APPEAL or CHANGE and whose handle status is false; handled
     * rows and rows of other types stay.
     */
    private void removeAppeal() {
        DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity(ENTRYENTITY);
        // Matching rows are collected into a list first and then removed with removeAll, so the
        // collection is not changed while the stream reads it.
        dynamicObjects.removeAll(dynamicObjects.stream().filter(dy -> (ClaimTypeEnum.APPEAL.getValue().equals(dy.get(CLAIM_TYPE)) || ClaimTypeEnum.CHANGE.getValue().equals(dy.get(CLAIM_TYPE))) && !dy.getBoolean(HANDLE_STATUS)).collect(Collectors.toList()));
        // Refreshes the card entry so the removed rows disappear from the client.
        this.getView().updateView(ENTRYENTITY);
    }

    /**
     * 付款人类型不为其他时，同步付款人基础资料
     */
    private void handlePayer() {
        // A blank type or the value "other" leaves both payer fields as they are; any other value
        // is copied into paymentbasetype and drives the copy of recpayer into the base-data payer.
        String type = (String) getModel().getValue("paymenttype");
        if (StringUtils.isNotBlank(type) && !StringUtils.equals(type, "other")) {
            getModel().setValue("paymentbasetype", type);
            getModel().setValue(PAYER_BASE, getModel().getValue("recpayer"));
        }
    }

    /**
     * 处理认领标题
     */
    private void handleHeader() {
        // The header label shows the oppunit text for every notice.
        Label oppunitLabel = this.getControl(OPPUNIT_LABEL);
        oppunitLabel.setText((String) this.getModel().getValue(OPPUNIT));
        //票据 - 合并状态-已合单
        if ("recticket".equals(this.getModel().getValue("businesstype")) &&
                MergeStatusEnum.ALMARGE.getValue().equals(this.getModel().getValue("mergestatus"))) {
            // Only merged ticket notices have their drawer name replaced by the counterparty unit.
            this.getModel().setValue(DRAWER_NAME, this.getModel().getValue(OPPUNIT));
        }
    }

    /**
     * 申诉或变更中的单据，嵌入显示未处理的申诉、变更单
     */
    private void handleShowAppeal(){
        // Panels added by a previous bind are deleted first, using the keys stored in the page
        // cache, so a rebind does not stack duplicate embedded forms.
        Container control = this.getControl("flex_panelap_appeal");
        String addContainerCache = getPageCache().get("addContainerCache");
        if(EmptyUtil.isNotEmpty(addContainerCache)){
            control.deleteControls(addContainerCache.split(","));
        }
        IDataModel iDataModel = getModel();
        String claimstatus = (String) iDataModel.getValue("claimstatus");

        // Embedding happens only when the notice claim status is APPEAL or CHANGE.
        if (StringUtils.equals(claimstatus, ClaimStatusEnum.APPEAL.getValue())
                || StringUtils.equals(claimstatus, ClaimStatusEnum.CHANGE.getValue())) {
            String claimNo = (String) iDataModel.getValue("billno");
            QFilter qFilter = new QFilter("claimno","=",claimNo);
            qFilter.and(new QFilter("claimtype","in",new String[]{ClaimTypeEnum.APPEAL.getValue(), ClaimTypeEnum.CHANGE.getValue()}));
            qFilter.and(new QFilter("billstatus","=",BillStatusEnum.AUDIT.getValue()));
            qFilter.and(new QFilter("handlestatus","=", ClaimHandleStatusEnum.NOTCLAIM.getValue()));
            // Finds the claim bills linked to this notice by billno that are appeal or change
            // bills, audited, and not yet handled.
            List<Object> colls = QueryServiceHelper.queryPrimaryKeys("cas_claimbill", new QFilter[]{qFilter}, null, -1);
            if(EmptyUtil.isNoEmpty(colls)){
                StringBuilder flexNumber = new StringBuilder();
                List<String> lst = new ArrayList<>(colls.size());
                // Each result gets its own panel keyed by flexpanelaptemp plus its index; two
                // results give flexpanelaptemp0 and flexpanelaptemp1, each hosting one
                // cas_claimappeal_m form.
                for (int i = 0; i < colls.size(); i++) {
                    flexNumber.setLength(0);
                    flexNumber.append("flexpanelaptemp").append(i);
                    FlexPanelAp flex = new FlexPanelAp();
                    flex.setKey(flexNumber.toString());
                    // Grow and shrink are set to 0 so the flex layout does not stretch or squeeze
                    // the embedded panels.
                    flex.setGrow(0);
                    flex.setShrink(0);
                    control.addControls(Collections.singletonList(flex.createControl()));

                    BillShowParameter showParameter = new BillShowParameter();
                    showParameter.setFormId("cas_claimappeal_m");
                    // The appeal form is shown inside the panel just added, found by the same key
                    // as the panel.
                    showParameter.getOpenStyle().setShowType(ShowType.InContainer);
                    showParameter.getOpenStyle().setTargetKey(flexNumber.toString());
                    lst.add(flexNumber.toString());
                    showParameter.setPkId(colls.get(i));
                    this.getView().showForm(showParameter);
                }
                // Keys are stored comma-joined so the next call can pass them to deleteControls.
                getPageCache().put("addContainerCache", String.join(",", lst));
                // The appeal container is made visible only when at least one pending bill was
                // found.
                getView().setVisible(Boolean.TRUE, "flex_panelap_appeal");
            }
        }
    }

    /**
     * 明细合计金额（不含已作废记录）
     */
    private void handleEntryPanel() {
        // Sums e_receivableamt over entry rows whose cancel flag is false. The reduction starts
        // from ZERO, so an empty entry shows a zero total.
        IDataModel model = this.getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity(ENTRYENTITY);
        BigDecimal reAmount = entryEntity.stream().filter(dy -> !dy.getBoolean(IS_CANCEL))
                .map(dynamicObject -> (BigDecimal) dynamicObject.get("e_receivableamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
        Label entryCountMoneyLabel = this.getControl(ENTRYSUMMARYMONEY);
        // The total is formatted with the notice currency before it is shown in the summary label.
        entryCountMoneyLabel.setText(CurrencyFormatHelper.getCurrencyFormatStr((DynamicObject) model.getValue("currency"), reAmount));
    }


    /**
     * 已认领——单据头标签处理
     */
    private void handleClaimedLabel() {
        // Looks for claim bills on this notice, created by the current user and in submit or audit
        // status, across the claim, change, adjust and appeal types.
        IDataModel model = this.getModel();
        String billno = (String) model.getValue("billno");
        QFilter claimno = new QFilter("claimno", "=", billno);
        //查询当前用户创建的已提交或已审核的认领单，区分申诉或者认领
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        QFilter creator = new QFilter("creator", "=", userId);
        QFilter billStatus = new QFilter("billStatus", "in", new String[]{BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.AUDIT.getValue()});
        QFilter qFilter = new QFilter("claimtype", "in", new String[]{ClaimTypeEnum.CLAIM.getValue(), ClaimTypeEnum.CHANGE.getValue(), ClaimTypeEnum.ADJUST.getValue(), ClaimTypeEnum.APPEAL.getValue()});
        DynamicObjectCollection cas_claimbills = QueryServiceHelper.query("cas_claimbill", "id,claimno,claimtype", new QFilter[]{claimno, creator, billStatus, qFilter});
        // partitioningBy always yields both the true and false keys, so the get calls below never
        // return null. True holds the appeal bills and false holds the other three types.
        Map<Boolean, List<DynamicObject>> appealClaimTypeMap = cas_claimbills.stream().collect(Collectors.partitioningBy(dy -> ClaimTypeEnum.APPEAL.getValue().equals(dy.getString("claimtype"))));
        if (!CollectionUtils.isEmpty(appealClaimTypeMap.get(true))) {
            // The flags are only ever set to true here, never reset; a user with both an appeal
            // and a claim gets both flags.
            model.setValue("appealme", true);
        }
        if (!CollectionUtils.isEmpty(appealClaimTypeMap.get(false))) {
            model.setValue("claimme", true);
        }
    }

    /**
     * Hides the mobile toolbar when the notice was opened from a claim bill, as marked by the
     * FROM_CLAIM_BILL parameter.
     */
    private void handleBySrcPage() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        //从认领单打开时隐藏工具栏
        Object fromClaimBill = parameter.getCustomParam(FROM_CLAIM_BILL);
        if (fromClaimBill != null) {
            this.getView().setVisible(false, "mtoolbarap");
        }
    }

    /**
     * 展示合并的子通知单信息
     */
    private void handleMerge() {
        // Appends one row per merged child notice to the detail entry for the "rec" type, or to
        // the ticket entry for any other type.
        IDataModel model = getModel();
        Object pkValue = model.getDataEntity().getPkValue();
        //新增未保存时无需处理
        if (pkValue.equals(0L)) {
            return;
        }
        List<DynamicObject> margeBills = RecClaimHelper.getAllChildNoticeBill(pkValue);
        //流水单
        String type = (String) getModel().getValue("businesstype");
        if ("rec".equals(type)) {
            DynamicObjectCollection entryEntity = model.getEntryEntity("detailentryentity");
            for (DynamicObject margeBill : margeBills) {
                DynamicObject addNew = entryEntity.addNew();
                addNew.set("e_billno", margeBill.getString("tradedetailno"));
                addNew.set("e_tracebillno", margeBill.getString("detailid"));
                addNew.set("e_bankaccount", margeBill.get("accountbank"));
                addNew.set("e_tracedate", margeBill.getDate("tradetime"));
                // A child without a bank gets a null bank name, while a child without a draft bill
                // type gets an empty string in the ticket branch.
                String bankName = margeBill.getDynamicObject("bank") == null ? null : margeBill.getDynamicObject("bank").getString("name");
                addNew.set("e_opeanbank", bankName);
                addNew.set("e_reamount", margeBill.getBigDecimal("reamount"));
                addNew.set("e_oppbanknumber", margeBill.getString("oppbanknumber"));
                addNew.set("e_oppbank", margeBill.getString("oppbank"));
                addNew.set("e_datasource", margeBill.getString("datasource"));
                addNew.set("e_description", margeBill.getString("description"));
            }
            // Each branch refreshes only the entry it filled.
            this.getView().updateView("detailentryentity");
        } else {
            DynamicObjectCollection entryEntity = model.getEntryEntity("ticketentryentity");
            for (DynamicObject margeBill : margeBills) {
                DynamicObject addNew = entryEntity.addNew();
                addNew.set("e_ticketbillno", margeBill.getString("tradedetailno"));
                addNew.set("e_ticketamount", margeBill.getBigDecimal("reamount"));
                String name = margeBill.getDynamicObject("draftbilltype") == null ? "" : margeBill.getDynamicObject("draftbilltype").getString("name");
                addNew.set("e_draftbilltype", name);
                addNew.set("e_ticketdescription", margeBill.getString("description"));
                addNew.set("e_ticketdate", margeBill.getDate("tradetime"));
                addNew.set("e_draftbillexpiredate", margeBill.getDate("draftbillexpiredate"));
                addNew.set("e_drawername", margeBill.getString("drawername"));
                addNew.set("e_ticketname", margeBill.getString("detailid"));
                addNew.set("e_ticketsource", margeBill.getString("datasource"));
            }
            this.getView().updateView("ticketentryentity");
        }
    }

    /**
     * Dispatches by operation key; claim and appeal are handled by the private methods below, and
     * keys not matched here pass through unchanged.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("claim".equals(operateKey)) {
            claim(args);
        } else if ("appeal".equals(operateKey)) {
            appeal(args);
        } else if ("cancelmerge".equals(operateKey)) {
            // Any exception from the pre-check is shown as a "data no longer exists" message and
            // cancels the operation. It is not rethrown.
            try {
                beforeCancelMerge(args);
            } catch (Exception ex) {
                getView().showErrorNotification(ResManager.loadKDString("您要读取的数据在系统中不存在，可能已经被删除。", "RecClaimAnnounceMobBillPlugin_7", "fi-cas-mobile"));
                args.setCancel(true);
            }
        }
    }

    /**
     * After a successful transpond, opens the user picker; its close returns through
     * closedCallBack under the "transpond" action. A failed transpond shows the "data no longer
     * exists" notification.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        if ("transpond".equals(operateKey)) {
            if (result.isSuccess()) {
                //转发后，选择转发人员
                RecClaimPageJumpHandler.showTranspondUserListPage(this);
            }else{
                getView().showErrorNotification(ResManager.loadKDString("您要读取的数据在系统中不存在，可能已经被删除。", "RecClaimAnnounceMobBillPlugin_7", "fi-cas-mobile"));
            }
        }
    }

    /**
     * 取消合单之前进行一些校验
     */
    private void beforeCancelMerge(BeforeDoOperationEventArgs args) {
        // Asks the cash service whether the merge can be cancelled; a failed check only shows its
        // message as a tip.
        Object primaryKeyValue = getModel().getValue("id");
        InvokeResult ret = CasServiceHelper.beforeCancelMerge(primaryKeyValue);
        if (!ret.isSuccess()) {
            getView().showTipNotification(ret.getMsg());
        } else {
            //校验通过，弹窗提醒：转未认领金额
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("pk", primaryKeyValue);
            // The list type is read from the parent view's show parameters and passed on so the
            // next page knows which list tab it came from.
            dataMap.put("listType", this.getView().getParentView().getFormShowParameter().getCustomParam("listType"));
            // The unclaimed amount is read from the claimCenterBill map inside the service result
            // and shown by the cancel-merge list page.
            Object unClaimAmount = ((Map) ret.get("claimCenterBill")).get("unclaimamount");
            RecClaimPageJumpHandler.showAnnounceCancelMergeListPage(this, dataMap, unClaimAmount);
        }
    }

    /**
     * A "cancelMerge" close refreshes the notice list only when it returns the string "success". A
     * "transpond" close forwards only when users were returned.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        if ("cancelMerge".equals(actionId)) {
            Object returnData = evt.getReturnData();
            if ("success".equals(returnData)) {
                RecClaimNoticeMobUtils.refreshTargetParentPage(this.getView(), "cas_claimanno_moblist");
            }
        } else if (actionId.equals("transpond") && evt.getReturnData() != null) {
            //转发
            transpond(evt);
        }
    }

    /**
     * 转发
     */
    private void transpond(ClosedCallBackEvent evt) {
        // The picker returns selected rows, and their primary keys are collected into a set so a
        // user picked twice is counted once.
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) evt.getReturnData();
        Set<Object> userPks = returnData.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
        // Names are loaded from the user cache to build the id-to-name map that the forward
        // service expects, together with this notice's id as the single selection.
        Map<Object, DynamicObject> users = BusinessDataServiceHelper.loadFromCache("bos_user", "id,name", new QFilter("id", "in", userPks).toArray());
        Map<Object, String> userIdNames = new HashMap<>(users.size());
        for (Map.Entry<Object, DynamicObject> entry : users.entrySet()) {
            userIdNames.put(entry.getKey(), entry.getValue().getString("name"));
        }
        Object[] selectIds = {getModel().getValue("id")};
        InvokeResult ret = CasServiceHelper.transpond(userIdNames, selectIds);
        if (ret.isSuccess()) {
            this.getView().showSuccessNotification(ResManager.loadKDString("转发成功。", "RecClaimAnnounceMobBillPlugin_6", "fi-cas-mobile"));
            //关闭页面/清除单据数据改变状态
            String tabKey = (String) this.getView().getParentView().getFormShowParameter().getCustomParam("listType");
            // When the parent list tab is undo_page or pending_page, the notice is reopened
            // floating, under the same list page, with the confirm flag and the same listType.
            // That reopening triggers the continue-or-ignore prompt in afterBindDataShowConfirm.
            if (StringUtils.equals(tabKey, "undo_page") || StringUtils.equals(tabKey, "pending_page")) {
                //需记录当前页签：待处理、待认领
                MobileBillShowParameter parameter = new MobileBillShowParameter();
                parameter.getOpenStyle().setShowType(ShowType.Floating);
                parameter.setFormId("cas_claimannounce_m");
                parameter.setPkId(this.getView().getModel().getValue("id"));
                parameter.setCustomParam(SHOW_CONFIRM_CONTINUE_REC_CLAIM, "true");
                parameter.setCustomParam("listType", tabKey);
                parameter.setParentPageId(this.getView().getParentView().getPageId());
                this.getView().showForm(parameter);
            }
            // The current form is closed on every successful forward, whether or not it was
            // reopened; a failed forward shows nothing here.
            this.getModel().setDataChanged(false);
            this.getView().close();
        }
    }

    /**
     * 申诉单据
     */
    private void appeal(BeforeDoOperationEventArgs args) {
        // Same flow as claim but checked with beforeAppeal. Both failure branches cancel the
        // operation; a failure that carries recentDateId also opens that claim bill before showing
        // the message.
        Object pk = getModel().getValue("id");
        IFormView view = this.getView();
        InvokeResult ret = CasServiceHelper.beforeAppeal(pk);
        if (!ret.isSuccess()) {
            if (ret.get("recentDateId") != null) {
                RecClaimPageJumpHandler.showClaimBillForm(this, ret.get("recentDateId"));
                view.showTipNotification(ret.getMsg());
                args.setCancel(true);
            }else{
                getView().showTipNotification(ret.getMsg());
                args.setCancel(true);
            }
        } else {
            // On success the framework operation is still cancelled, and TempPush pushes a claim
            // bill from this one notice instead.
            args.setCancel(true);
            List<ListSelectedRow> selectedRows = new ArrayList<>();
            ListSelectedRow srcBill = new ListSelectedRow(pk);
            selectedRows.add(srcBill);
            new TempPush().pushClaimBill(this,selectedRows,args);
        }
    }

    /**
     * 认领开始
     */
    private void claim(BeforeDoOperationEventArgs args) {
        // Pre-checks the claim with beforeClaim. A failure carrying recentDateId opens that claim
        // bill and shows the message; any other failure only shows the message; both cancel the
        // operation.
        IFormView view = this.getView();
        Object pk = getModel().getValue("id");
        InvokeResult ret = CasServiceHelper.beforeClaim(pk);
        if (!ret.isSuccess()) {
            if (ret.get("recentDateId") != null) {
                RecClaimPageJumpHandler.showClaimBillForm(this, ret.get("recentDateId"));
                view.showTipNotification(ret.getMsg());
                args.setCancel(true);
            }else{
                getView().showTipNotification(ret.getMsg());
                args.setCancel(true);
            }
        } else {
            // A passed check also cancels the standard operation, so the claim is carried out only
            // by pushing a claim bill from this notice.
            args.setCancel(true);
            List<ListSelectedRow> selectedRows = new ArrayList<>();
            ListSelectedRow srcBill = new ListSelectedRow(pk);
            selectedRows.add(srcBill);
            new TempPush().pushClaimBill(this,selectedRows,args);
        }
    }

    /**
     * 明细行点击后——弹出行记录单据详情
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Reacts only to clicks on the claim entry. The current row index refers to the entry as
        // filtered by removeAppeal, and that index is what gets passed to the page jump handler.
        CardEntry source = (CardEntry) evt.getSource();
        if (ENTRYENTITY.equals(source.getEntryKey())) {
            int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY);
            RecClaimPageJumpHandler.claimAnnounceToAnnounceEntry(this, rowIndex);
        }
    }


    /**
     * Merges the given data into the custom control's current client view state; missing state
     * starts empty, and keys in data overwrite existing ones.
     */
    private void setCustomCtrlProp(String controlId, Map<String, Object> data) {
        CustomControl node = this.getView().getControl(controlId);
        IClientViewProxy proxy = node.getView().getService(IClientViewProxy.class);
        Map<String, Object> viewState = (Map<String, Object>) proxy.getViewState(node.getKey());
        if (viewState == null) {
            viewState = new HashMap<>();
        }
        viewState.putAll(data);
        node.setData(viewState);
    }

    /**
     * Toggles the extra panel and its up/down arrows and swaps the label between "show more" and
     * "collapse", storing the new state in the page cache.
     */
    private void clickEventOfPanelMoreOrLess() {
        String flagOfOpen = getPageCache().get(IS_OPEN);
        if (StringUtils.equals(flagOfOpen, "true")) {
            this.getView().setVisible(false, "flexpanelap17", "vectorap_up");
            this.getView().setVisible(true, "vectorap_down");
            ((Label) this.getControl("label_more_less")).setText(ResManager.loadKDString("展示更多", "RecClaimAnnounceMobBillPlugin_14", "fi-cas-mobile"));
            this.getPageCache().put(IS_OPEN, "false");
        } else {
            this.getView().setVisible(true, "flexpanelap17", "vectorap_up");
            this.getView().setVisible(false, "vectorap_down");
            ((Label) this.getControl("label_more_less")).setText(ResManager.loadKDString("收起", "RecClaimAnnounceMobBillPlugin_15", "fi-cas-mobile"));
            this.getPageCache().put(IS_OPEN, "true");
        }
    }
}
