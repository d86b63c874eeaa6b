/*
 * Drives the mobile form of a receipt claim bill (cas_claimbill) that is tied to a claim notice
 * through its claimno. On opening, the plugin checks whether the bill still exists and records the
 * answer in the page-cache key DELETE_BILL; both bind callbacks skip their work when that key is
 * "true". Before binding, it derives the payment base type and payer and copies fields from an
 * earlier audited claim on the same notice. After binding, it fills entry totals, notice amounts,
 * reject reason, required-field flags and the progress bar. Property changes keep the payer fields
 * and inner account in step. Change and adjust operations are cancelled and pushed into a new
 * bill, and submit may lead to an automatic audit through a custom dialog.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.enums.BillStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimHandleStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimPaymentTypeEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimTypeEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.PayAndRecBizTypeEnum;
import kd.fi.cas.formplugin.mobile.recclaim.helper.CasServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.helper.RecClaimHelper;
import kd.fi.cas.formplugin.mobile.recclaim.operation.CustomCtrlPropHelper;
import kd.fi.cas.formplugin.mobile.recclaim.operation.RecClaimBillOperationHelper;
import kd.fi.cas.formplugin.mobile.recclaim.result.InvokeResult;
import kd.fi.cas.formplugin.mobile.recclaim.temp.TempPush;
import kd.fi.cas.formplugin.mobile.recclaim.utils.CastUtils;
import kd.fi.cas.formplugin.mobile.recclaim.utils.EmptyUtil;
import kd.fi.cas.formplugin.mobile.recclaim.utils.RecClaimNoticeMobUtils;

/**
 * @Description 收款认领-移动端-认领单插件
 **/
public class RecClaimBillMobBillPlugin extends AbstractMobBillPlugIn implements RowClickEventListener {
    /**
     * Shared logger; it records the show parameters while checking whether the bill exists, and
     * the errors from a failed automatic audit.
     */
    private static Log log = LogFactory.getLog(RecClaimBillMobBillPlugin.class);
    /**
     * Key of the claim-detail entry, used both as the model entry name and as the card-entry
     * control whose row clicks this plugin receives.
     */
    private static final String ENTRYENTITY = "entryentity";//主分录
    private static final String ADD_ENTRY = "btn_addentry";//操作按钮:认领明细-新增明细
    private static final String VIEW_ANNOUNCE_INFO = "btn_announcedetail";//操作按钮:查看通知单
    /**
     * Puts the entry list into delete mode; it swaps visibility with btn_done, and the two keep
     * each row's mobiledeldoneflag in step.
     */
    private static final String DELETE_ENTRY = "deleteclaimentry";//操作按钮:删除明细-进入删除模式
    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    @Override
    public void registerListener(EventObject e) {
        // Registration must happen here so that click() and entryRowClick() receive events; each
        // key added below has a branch in click().
        super.registerListener(e);
        AbstractGrid entryentity = this.getView().getControl(ENTRYENTITY);
        entryentity.addRowClickListener(this);
        addClickListeners(ADD_ENTRY, VIEW_ANNOUNCE_INFO, DELETE_ENTRY, "btn_done", "flex_reject_reason", "btn_auditinformation");

        // The inner-account picker always shows only accounts of class "I" that are not closed,
        // and it narrows further by the bill's currency and org only when those fields are set.
        BasedataEdit finAcc = this.getControl("inneraccount");
        finAcc.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            QFilter innerAccQFilter = new QFilter("acctclassify", QCP.equals, "I");
            innerAccQFilter.and(new QFilter("acctstatus", QCP.not_equals, "closed"));
            DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");
            if (currency != null) {
                // Currency is matched through fbasedataid, so an account passes when any of its
                // currencies equals the bill's currency.
                innerAccQFilter.and(new QFilter("currency.fbasedataid.id", QCP.in, currency.getPkValue()));
            }

            DynamicObject orgId = (DynamicObject)this.getModel().getValue("org");
            if (orgId != null) {
                innerAccQFilter.and(new QFilter("bank.org.id", QCP.equals, orgId.getPkValue()));
            }

            // The custom param and the filter are applied only when the picker really opens a
            // list; setFilter replaces the list filter instead of adding to it.
            ListShowParameter showPara = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            if (showPara != null) {
                showPara.setCustomParam("isclearcorefilter", "true");
                showPara.getListFilterParameter().setFilter(innerAccQFilter);
            }
        });
        BasedataEdit recPayType = this.getControl("recpaytype");
        // The payment-type picker excludes entries whose biztype is "110"; no other condition
        // applies.
        recPayType.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showPara = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            if (showPara != null) {
                showPara.getListFilterParameter().setFilter(new QFilter("biztype", QCP.not_equals, "110"));
            }

        });
    }

    @Override
    public void beforeBindData(EventObject e) {
        // handleButtonShow must run first because it writes DELETE_BILL. When the bill has been
        // removed, the defaults below are skipped and only the no-data panel shows.
        super.beforeBindData(e);
        this.handleButtonShow();
        if ("true".equals(this.getPageCache().get("DELETE_BILL"))){
            return;
        }
        // paymentbasetype is derived first, then recbasepayer, and setOtherDefaultValue may then
        // overwrite both from an audited claim on the same notice.
        setPaymentType();
        setBaseDataPayer();
        setOtherDefaultValue();
    }

    /**
     * Sorts the page into three cases: a new bill, an existing bill, or a bill id that no longer
     * exists. Each case sets DELETE_BILL and the panel that is visible.
     */
    private void handleButtonShow(){
        BillShowParameter param = (BillShowParameter) getView().getFormShowParameter();
        Object billno = getModel().getValue("billno");
        log.info("param: "+param.getCustomParams().toString());
        log.info("param.getPkId: "+param.getPkId());
        log.info("billno: "+billno);
        // With no pk and no bill number the bill is being created, so there is no audit trail to
        // show and no audit to run.
        if ((param.getPkId()==null) && (StringUtils.isBlank(billno))) {
            this.getPageCache().put("DELETE_BILL", "false");
            this.showPanel(Boolean.TRUE);
            this.getView().setVisible(Boolean.FALSE, "btn_auditinformation","btn_audit");
            return;
        }
        // The pk arrives either as a String or as a Long; any other non-null type would raise a
        // ClassCastException in the cast.
        Object pkId = param.getPkId();
        Long billId;
        if(pkId instanceof String){
            billId=Long.valueOf(pkId.toString());
        }
        else{
            billId=(Long)pkId;
        }
        // Only id and billStatus are read, because they are all that fixBillOperationStatus needs.
        // A null result means the bill was removed after the link to it was made.
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("cas_claimbill", "id,billStatus", new QFilter[]{
                new QFilter("id", QCP.equals, billId)});
        if (dynamicObject != null) {
            this.getPageCache().put("DELETE_BILL", "false");
            this.showPanel(Boolean.TRUE);
            this.fixBillOperationStatus(dynamicObject.get("id"), dynamicObject.get("billStatus"));
        } else {
            this.getPageCache().put("DELETE_BILL", "true");
            this.showPanel(Boolean.FALSE);
        }

    }
    /**
     * With true, shows the content panel. With false, hides the content panel and embeds the
     * cas_empty_data_m form into a flex panel keyed "nodata". That panel is added before showForm
     * because showForm targets it through setTargetKey.
     */
    private void showPanel(Boolean exsitData){
        if (exsitData){
            this.getView().setVisible(Boolean.TRUE, "panel_content");
            this.getView().setVisible(Boolean.FALSE, "panel_no_data");
        }else {
            this.getView().setVisible(Boolean.FALSE, "panel_content");
            Container panel_no_data = this.getView().getControl("panel_no_data");
            FlexPanelAp flexPanelAp = new FlexPanelAp();
            flexPanelAp.setKey("nodata");
            flexPanelAp.setGrow(1);
            flexPanelAp.setShrink(0);
            flexPanelAp.setMaximize(true);
            panel_no_data.addControls(Collections.singletonList(flexPanelAp.createControl()));
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setFormId("cas_empty_data_m");
            StyleCss styleCss = new StyleCss();
            styleCss.setMarginLeft("0px");
            styleCss.setMarginRight("0px");
            showParameter.getOpenStyle().setInlineStyleCss(styleCss);
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey("nodata");
            this.getView().showForm(showParameter);
            this.getView().setVisible(Boolean.TRUE, "panel_no_data");
        }
    }

    /**
     * Works out whether a workflow applies and sets the audit buttons and the bill's operation
     * status from that. A saved bill is treated as having no workflow without asking. For any
     * other status, an empty forecast list means no workflow.
     */
    private void fixBillOperationStatus(Object id, Object billStatus) {
        boolean noWorkFlow;
        if (BillStatusEnum.SAVE.getValue().equals(billStatus)) {
            noWorkFlow = true;
        } else {
            List<Map<String, Object>> maps = RecClaimBillOperationHelper.forecastWorkflow(id.toString());
            noWorkFlow = CollectionUtils.isEmpty(maps);
        }
        // The audit-information button is useful only when a workflow will produce audit records.
        this.getView().setVisible(!noWorkFlow, "btn_auditinformation");

        // Manual audit is offered only for a submitted bill that has no workflow; for other
        // statuses btn_audit visibility is left as the form sets it.
        if (BillStatusEnum.SUBMIT.getValue().equals(billStatus)) {
            if (noWorkFlow) {
                this.getView().setVisible(Boolean.TRUE, "btn_audit");
            } else {
                this.getView().setVisible(Boolean.FALSE, "btn_audit");
            }
        }

        IDataEntityProperty property = getModel().getProperty("billstatus");
        if (property != null) {
            BillStatusProp billStatusProp = CastUtils.cast(property);
            // When the status equals the property's default value, the view status is left alone.
            // Otherwise an open status of VIEW takes priority over the bill status, and a DEAD
            // bill is given EDIT status like a saved one.
            if (!billStatus.equals(billStatusProp.getDefValue())) {
                if (this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW) {
                    ((IBillView) this.getView()).setBillStatus(BillOperationStatus.VIEW);
                } else if (BillStatusEnum.SAVE.getValue().equals(billStatus)) {
                    ((IBillView) this.getView()).setBillStatus(BillOperationStatus.EDIT);
                } else if (BillStatusEnum.SUBMIT.getValue().equals(billStatus)) {
                    ((IBillView) this.getView()).setBillStatus(BillOperationStatus.SUBMIT);
                } else if (BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
                    ((IBillView) this.getView()).setBillStatus(BillOperationStatus.AUDIT);
                } else if (BillStatusEnum.DEAD.getValue().equals(billStatus)) {
                    //置为EDIT状态
                    ((IBillView) this.getView()).setBillStatus(BillOperationStatus.EDIT);
                }
                ((IBillView) this.getView()).updateViewStatus();
            }
        }
    }

    /**
     * Sums reamount over every child notice of the source notice. For example, children with 100
     * and 50 give 150. It then puts the reject reason and bill number into their labels.
     */
    private void refreshClaimBillInfo() {
        Object noticeBillId = getModel().getValue("sourceid");
        List<DynamicObject> margeBills = RecClaimHelper.getAllChildNoticeBill(noticeBillId);
        BigDecimal sumreamount = BigDecimal.ZERO;
        for (DynamicObject bill : margeBills) {
            sumreamount = sumreamount.add(bill.getBigDecimal("reamount"));
        }
        getModel().setValue("reamount", sumreamount);

        Label lableControl = this.getControl("rejectreasonlabel");
        lableControl.setText(getModel().getValue("rejectreason").toString());

        Label billNoLabel = this.getControl("labelap3121");
        billNoLabel.setText(getModel().getDataEntity().getString("billno"));

    }
    /**
     * Fills payment fields from the earliest audited claim on the same notice, then sets
     * visibility and defaults from the payment type. Copying happens only for saved or submitted
     * bills, and for adjust or change claims only while the bill id is not yet stored.
     */
    private void setOtherDefaultValue() {
        IDataModel iDataModel = getModel();
        String billstatus = (String)iDataModel.getValue("billstatus");
        String claimNo = (String)iDataModel.getValue("claimno");
        String claimtype = (String)iDataModel.getValue("claimtype");
        boolean isNeedUpdate = true;
        if (!StringUtils.equals(billstatus, BillStatusEnum.SAVE.getValue()) && !StringUtils.equals(billstatus, BillStatusEnum.SUBMIT.getValue())) {
            isNeedUpdate = false;
        } else if (StringUtils.equals(claimtype, ClaimTypeEnum.ADJUST.getValue()) || StringUtils.equals(claimtype, ClaimTypeEnum.CHANGE.getValue())) {
            Object pkId = getModel().getValue("id");
            // A pushed adjust or change bill that has not been saved yet has no stored row, so it
            // still takes values from the audited claim. Once it is saved, its own values are
            // kept.
            if (StringUtils.isNotBlank(pkId)) {
                boolean isExist = QueryServiceHelper.exists("cas_claimbill", pkId);
                isNeedUpdate = !isExist;
            }
        }

        if (isNeedUpdate) {
            QFilter claimNoQ = new QFilter("claimNo", "=", claimNo);
            // Candidates must share the notice number, be audited, have a handlestatus of
            // not-claimed, and not be adjust claims. Sorting by auditdate ascending makes
            // colls.get(0) the earliest audited one.
            claimNoQ.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())).and(new QFilter("handlestatus", "=", ClaimHandleStatusEnum.NOTCLAIM.getValue())).and(new QFilter("claimtype", "!=", ClaimTypeEnum.ADJUST.getValue()));
            DynamicObjectCollection colls = QueryServiceHelper.query("cas_claimbill", "recpaytype,paymenttype,recpayer,bizdate,inneraccount", new QFilter[]{claimNoQ}, " auditdate asc ");
            if (!EmptyUtil.isEmpty(colls)) {
                boolean updateFlag = false;
                DynamicObject claimbill = colls.get(0);
                Long recpaytypeDy = claimbill.getLong("recpaytype");
                String paymenttypeStr = claimbill.getString("paymenttype");
                String recpayerDy = claimbill.getString("recpayer");
                Date biz = claimbill.getDate("bizdate");
                Object recpaytypeObj = iDataModel.getValue("recpaytype");
                String paymenttype = (String)iDataModel.getValue("paymenttype");
                Object recpayerObj = iDataModel.getValue("recpayer");
                Date bizDate = (Date)iDataModel.getValue("bizdate");
                // If recpaytype, paymenttype or recpayer is empty, the copy is forced; otherwise
                // it happens only when one of the four values differs.
                if (!EmptyUtil.isEmpty(recpaytypeObj) && !EmptyUtil.isEmpty(paymenttype) && !EmptyUtil.isEmpty(recpayerObj)) {
                    // The model may hold recpaytype and recpayer as a Long, a DynamicObject or a
                    // String. Both are reduced to the id forms the query returns, a Long type id
                    // and a String payer id, so they can be compared.
                    Long recpaytype = null;
                    String recpayer = null;
                    if (recpaytypeObj instanceof Long) {
                        recpaytype = (Long)recpaytypeObj;
                    }

                    if (recpaytypeObj instanceof DynamicObject) {
                        recpaytype = ((DynamicObject)recpaytypeObj).getLong("id");
                    }

                    if (recpayerObj instanceof Long) {
                        recpayer = String.valueOf(recpayerObj);
                    }

                    if (recpayerObj instanceof DynamicObject) {
                        recpayer = String.valueOf(((DynamicObject)recpayerObj).getLong("id"));
                    }

                    if (recpayerObj instanceof String) {
                        recpayer = (String)recpayerObj;
                    }

                    if (recpaytypeDy.compareTo(recpaytype) != 0 || !StringUtils.equals(paymenttypeStr, paymenttype) || !StringUtils.equals(recpayerDy, recpayer) || biz.compareTo(bizDate) != 0) {
                        updateFlag = true;
                    }
                } else {
                    updateFlag = true;
                }

                if (updateFlag) {
                    // beginInit/endInit stop these writes from raising propertyChanged. Without
                    // them the paymenttype branch would clear recbasepayer and recpayer right
                    // after they are set.
                    iDataModel.beginInit();
                    iDataModel.setValue("recpaytype", recpaytypeDy);
                    iDataModel.setValue("paymenttype", paymenttypeStr);
                    iDataModel.setValue("recpayer", recpayerDy);
                    iDataModel.setValue("bizdate", biz);
                    iDataModel.setValue("inneraccount",claimbill.get("inneraccount"));
                    iDataModel.endInit();


                    // The localized tip stays for 8000 ms, so the user sees why the fields
                    // changed.
                    this.getView().showTipNotification(ResManager.loadKDString("\u6536\u6b3e\u901a\u77e5\u5355\u4e0b\u5df2\u5b58\u5728\u5ba1\u6838\u7684\u8ba4\u9886\u4fe1\u606f\uff0c\u5c06\u4f7f\u7528\u5df2\u5ba1\u6838\u8ba4\u9886\u5355\u7684\u6536\u6b3e\u7c7b\u578b\u3001\u4ed8\u6b3e\u4eba\u7c7b\u578b\u3001\u4ed8\u6b3e\u4eba\u4fe1\u606f\u3001\u4e1a\u52a1\u65e5\u671f\u3002", "RecClaimBillMobBillPlugin_0", "fi-cas-mobile"), 8000);
                }

                // For a plain claim, the copied fields are locked whenever an audited claim
                // exists, even if no value had to change.
                if (StringUtils.equals(claimtype, ClaimTypeEnum.CLAIM.getValue())) {
                    this.getView().setEnable(Boolean.FALSE, "recpaytype", "paymenttype", "recpayer", "recbasepayer", "inneraccount","bizdate");
                    // 收款金额复合字段整体设置为不可见
                    this.getView().setVisible(Boolean.FALSE, "flexpanelap18");
                }
            }
        }

        // payment keeps the value from before any default is applied further down, so a bill whose
        // payment type is defaulted in this method takes the free-text branch at the end.
        DynamicObject org = (DynamicObject)iDataModel.getValue("org");
        String payment = (String)iDataModel.getValue("paymenttype");
        Object recpaytypeObj = getModel().getValue("recpaytype");
        boolean ispartreceivable = true;
        if (!EmptyUtil.isEmpty(recpaytypeObj)) {
            DynamicObject recpaytype = (DynamicObject)recpaytypeObj;
            String bizType = recpaytype.getString("biztype");
            // The inner account is shown only when the payment type is settlement-center
            // collection and the org has at least one bd_finorginfo row with finorgtype.type "1".
            QFilter typeFilter = new QFilter("finorgtype.type", "=", "1");
            QFilter orgFilter = new QFilter("org.id", "=", org.getPkValue());
            DynamicObject[] bdFinorginfo = BusinessDataServiceHelper.load("bd_finorginfo", "id", new QFilter[]{typeFilter.and(orgFilter)});
            if (PayAndRecBizTypeEnum.SETTLCENTER_COLLECT.getValue().equals(bizType) && bdFinorginfo.length > 0) {
                this.getView().setVisible(Boolean.TRUE, "inneraccount");
                this.getView().setVisible(Boolean.TRUE, "inneraccountname");
            } else {
                this.getView().setVisible(Boolean.FALSE, "inneraccount");
                this.getView().setVisible(Boolean.FALSE, "inneraccountname");
            }

            String paymenttype = "";
            // The payment-type combo is rebuilt with the same five ClaimPaymentTypeEnum items on
            // every bind, whatever the payment type.
            List<ComboItem> comboItem = new ArrayList<>();
            comboItem.add(new ComboItem(new LocaleString(ClaimPaymentTypeEnum.CUSTOMER.getName()), ClaimPaymentTypeEnum.CUSTOMER.getValue()));
            comboItem.add(new ComboItem(new LocaleString(ClaimPaymentTypeEnum.SUPPLIER.getName()), ClaimPaymentTypeEnum.SUPPLIER.getValue()));
            comboItem.add(new ComboItem(new LocaleString(ClaimPaymentTypeEnum.ORG.getName()), ClaimPaymentTypeEnum.ORG.getValue()));
            comboItem.add(new ComboItem(new LocaleString(ClaimPaymentTypeEnum.USER.getName()), ClaimPaymentTypeEnum.USER.getValue()));
            comboItem.add(new ComboItem(new LocaleString(ClaimPaymentTypeEnum.OTHER.getName()), ClaimPaymentTypeEnum.OTHER.getValue()));
            // A type that is not part-receivable has no receivable to settle. The settlement
            // columns are hidden and cleared on every row, each row's e_corebillno is copied into
            // the free-text e_corebillnoinput, and the default payer type becomes "other".
            if (!recpaytype.getBoolean("ispartreceivable")) {
                ispartreceivable = false;
                this.getView().setVisible(Boolean.FALSE, "e_settleorg", "e_corebillentryseq", "e_itemname", "e_material", "e_discountamt", "e_saleman");
                if (!EmptyUtil.isEmpty(getModel().getEntryEntity(ENTRYENTITY))) {
                    int entryRowCount = getModel().getEntryRowCount(ENTRYENTITY);

                    for (int i = 0; i < entryRowCount; ++i) {
                        getModel().setValue("e_corebillentryseq", null, i);
                        getModel().setValue("e_itemname", null, i);
                        getModel().setValue("e_material", null, i);
                        getModel().setValue("e_discountamt", null, i);
                        getModel().setValue("e_saleman", null, i);
                        getModel().setValue("e_corebillnoinput", getModel().getValue("e_corebillno", i), i);
                    }
                }

                paymenttype = "other";
                this.getView().setVisible(Boolean.FALSE, "e_corebillno");
            } else {
                this.getView().setVisible(Boolean.TRUE, "e_settleorg", "e_corebillentryseq", "e_itemname", "e_material", "e_discountamt", "e_saleman");
                paymenttype = "bd_customer";
                this.getView().setVisible(Boolean.FALSE, "e_corebillnoinput");
            }

            ComboEdit recpaytypeCbo = this.getView().getControl("paymenttype");
            recpaytypeCbo.setComboItems(comboItem);
            // The default is written only when the bill has no payment type yet. Init mode keeps
            // propertyChanged from clearing the payers, and "other" maps to an empty
            // paymentbasetype.
            if (EmptyUtil.isEmpty(payment)) {

                getModel().beginInit();
                getModel().setValue("paymenttype", paymenttype);
                getModel().setValue("paymentbasetype", StringUtils.equals("other", paymenttype) ? "" : paymenttype);
                getModel().endInit();
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, "inneraccount");
            this.getView().setVisible(Boolean.FALSE, "inneraccountname");
            this.getView().setVisible(Boolean.FALSE, "e_corebillnoinput");
        }

        // For a base-data payer type, recbasepayer is taken from recpayer and recviewpayer shows
        // that payer's name. For "other" or an empty type, recviewpayer receives the raw recpayer
        // value.
        if (EmptyUtil.isNotEmpty(payment) && !StringUtils.equals(payment, "other")) {
            iDataModel.setValue("paymentbasetype", payment);
            iDataModel.setValue("recbasepayer", iDataModel.getValue("recpayer"));
            Object recbasepayerDy = getModel().getValue("recbasepayer");
            if (EmptyUtil.isEmpty(recbasepayerDy)) {
                getModel().setValue("recviewpayer", null);
            } else {
                getModel().setValue("recviewpayer", ((DynamicObject)recbasepayerDy).getString("name"));
            }
        } else {
            iDataModel.setValue("recviewpayer", iDataModel.getValue("recpayer"));
        }
        
        this.refreshNoticeBillInfo();
        this.getView().setVisible(Boolean.FALSE, "recviewpayer");
        // Clears the changed flag so the defaults written while loading do not count as user
        // edits.
        this.getView().getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        // DELETE_BILL was set in beforeBindData, so a removed bill skips every refresh below.
        super.afterBindData(e);
        if ("true".equals(this.getPageCache().get("DELETE_BILL"))){
            return;
        }
        //处理明细合计信息
        this.handleEntryPanel();
        //更新通知单信息
        this.refreshNoticeBillInfo();
        //更新认领单驳回信息
        this.refreshClaimBillInfo();
        //更新必录字段
        this.setFieldMustInput();

        //更新通知单核销进度、未认领金额、已认领金额
        this.setNoticeProgressBar();
    }

    /**
     * recpaytype and paymenttype are always required. The inner account is required only for
     * settlement-center collection, and validateOther decides which of the two payer fields is
     * required.
     */
    private void setFieldMustInput() {
        FieldEdit recpayType = this.getView().getControl("recpaytype");
        recpayType.setMustInput(true);
        FieldEdit paymentType = this.getView().getControl("paymenttype");
        paymentType.setMustInput(true);
        DynamicObject recPayType = (DynamicObject)this.getModel().getValue("recpaytype");
        if (recPayType != null) {
            String bizType = recPayType.getString("biztype");
            FieldEdit innerAccount = this.getView().getControl("inneraccount");
            innerAccount.setMustInput(PayAndRecBizTypeEnum.SETTLCENTER_COLLECT.getValue().equals(bizType));
        } else {
            FieldEdit innerAccount = this.getView().getControl("inneraccount");
            innerAccount.setMustInput(false);
        }

        this.validateOther();
    }

    /**
     * Bar and label percent both use claimed / (claimed + unclaimed), kept to 2 decimals rounded
     * down (floor), then times 100. Example: claimed 200, unclaimed 100 gives 0.66, so
     * 66%.
     */
    private void setNoticeProgressBar() {
        String businesstype = getModel().getDataEntity().getString("businesstype");
        // For a recticket business type, the payer label takes a different localized caption;
        // other types keep the form's caption.
        if (StringUtils.equals(businesstype, "recticket")){
            //【认领通知单】->【付款人信息】为“交票人全称”
            Label oppunitNameLabel = this.getControl("labelap51");
            oppunitNameLabel.setText(ResManager.loadKDString("\u4ea4\u7968\u4eba\u5168\u79f0", "RecClaimBillMobBillPlugin_6", "fi-cas-mobile"));
        }

        // The label always shows the bill's oppunit, even when no notice is found below.
        Label oppunitLabel = this.getControl("labelap511");
        oppunitLabel.setText(getModel().getDataEntity().getString("oppunit"));
        // Only the first notice whose billno equals this bill's claimno is read. With none, the
        // progress is left unset.
        DynamicObjectCollection notices = QueryServiceHelper.query("cas_claimannounce", "reamount,unclaimamount,claimedamount", (new QFilter("billno", QCP.equals, this.getModel().getValue("claimno"))).toArray());
        if (notices.isEmpty()) {
            return;
        }

        BigDecimal unclaimAmount = notices.get(0).getBigDecimal("unclaimamount");
        BigDecimal claimedAmount = notices.get(0).getBigDecimal("claimedamount");
        int processBarPercent;
        int amtPercent;
        // When the unclaimed amount is zero or less, the bar is drawn full while the text still
        // shows the ratio. For example, claimed 500 and unclaimed 0 gives 100%, and claimed 300
        // and unclaimed -30 gives 300/270, floored to 1.11, so "111%".
        if (unclaimAmount.compareTo(BigDecimal.ZERO) <= 0) {
            processBarPercent = 100;
            amtPercent = claimedAmount.divide(unclaimAmount.add(claimedAmount), 2, RoundingMode.FLOOR).multiply(new BigDecimal(100)).intValue();
        } else {
            processBarPercent = claimedAmount.divide(unclaimAmount.add(claimedAmount), 2, RoundingMode.FLOOR).multiply(new BigDecimal(100)).intValue();
            amtPercent = processBarPercent;
        }

        ProgressBar progressBar = this.getControl("progressbarap");
        progressBar.setPercent(processBarPercent, amtPercent + "%");
        Label labelap61 = this.getControl("labelap61");
        // The label reads "claimed / total", where total is claimed plus unclaimed, and both are
        // formatted with the bill currency through CurrencyFormatHelper.
        String claimedAmountWithCurrency = CurrencyFormatHelper.getCurrencyFormatStr((DynamicObject)this.getModel().getValue("currency"), claimedAmount);
        String totalAmountWithCurrency = CurrencyFormatHelper.getCurrencyFormatStr((DynamicObject)this.getModel().getValue("currency"), claimedAmount.add(unclaimAmount));
        labelap61.setText(String.format("%s / %s", claimedAmountWithCurrency, totalAmountWithCurrency));
    }

    /**
     * Sums e_receivableamt over all entry rows into entrysummary_money. The fee label shows either
     * the header fee of the claim center bill, when isaddfee is set, or the sum of the rows'
     * e_fee.
     */
    private void handleEntryPanel(){
        //更新明细合计
        IDataModel model=getModel();
        String claimno = (String) model.getValue("claimno");
        DynamicObjectCollection colls = QueryServiceHelper.query("cas_claimcenterbill", "isaddfee,fee,entryentity", new QFilter[]{new QFilter("billno", "=", claimno)});
        Boolean feeEnable=Boolean.FALSE;
        BigDecimal resEfee=BigDecimal.ZERO;
        // With no claim center bill for this claimno, feeEnable stays false and the row fees are
        // summed from zero.
        if(!EmptyUtil.isEmpty(colls)){
            DynamicObject firstClaimAnnounce =colls.get(0);
            feeEnable = firstClaimAnnounce.getBoolean("isaddfee");
            resEfee = feeEnable?firstClaimAnnounce.getBigDecimal("fee"):BigDecimal.ZERO;
        }

        BigDecimal res=BigDecimal.ZERO;
        DynamicObjectCollection entryentity = model.getEntryEntity(ENTRYENTITY);
        for(DynamicObject entry:entryentity){
            BigDecimal val = (BigDecimal) entry.get("e_receivableamt");
            BigDecimal eFee = (BigDecimal) entry.get("e_fee");
            res=res.add(val);
            // Example: rows (100, fee 2) and (50, fee 1) with isaddfee false give 150 and 3. With
            // isaddfee true and a header fee of 5, they give 150 and 5.
            if (!feeEnable){
                resEfee=resEfee.add(eFee);
            }
        }

        DynamicObject currency = (DynamicObject)model.getValue("currency");
        Label entryCountMoneyLabel=this.getControl("entrysummary_money");
        entryCountMoneyLabel.setText(CurrencyFormatHelper.getCurrencyFormatStr(currency,res));
        Label efeeLabel=this.getControl("efeedetail");
        efeeLabel.setText(CurrencyFormatHelper.getCurrencyFormatStr(currency,resEfee));
    }
    /**
     * For any payment type other than empty or "other", a non-empty recpayer is copied into the
     * base-data field recbasepayer so the picker shows it.
     */
    private void setBaseDataPayer(){
        IDataModel model= getModel();
        String paymenttype = (String)model.getValue("paymenttype");
        if (EmptyUtil.isNotEmpty(paymenttype) &&
                !StringUtils.equals(paymenttype,"other")) {
            Object recPayer = model.getValue("recpayer");
            if (EmptyUtil.isNoEmpty(recPayer)){
                model.setValue("recbasepayer",recPayer);
            }
        }

    }
    /**
     * paymentbasetype mirrors paymenttype, except that "other" becomes an empty string. For
     * example, "bd_customer" stays "bd_customer".
     */
    private void setPaymentType() {
        IDataModel model = getModel();
        String paymenttype = (String) model.getValue("paymenttype");
        model.setValue("paymentbasetype", StringUtils.equals("other", paymenttype) ? "" : paymenttype);
    }
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // A new payer type makes the current payer meaningless, so both payer fields are cleared
        // and the required flags are re-evaluated.
        if ("paymenttype".equals(name)){
            setPaymentType();
            getModel().setValue("recbasepayer", "");
            getModel().setValue("recpayer", "");
            this.validateOther();
        }else if ("recbasepayer".equals(name)){
            setRecPayer();
        }else if (StringUtils.equals(name, "recpaytype")) {
            handleRecpaytype(e);
        }
    }

    /**
     * The new payment type is read from the first change set. Only settlement-center collection
     * keeps and requires the inner account; any other type, or null, hides it and clears its
     * value.
     */
    private void handleRecpaytype(PropertyChangedArgs e) {
        DynamicObject recpaytype = (DynamicObject)e.getChangeSet()[0].getNewValue();
        FieldEdit innerAccount = this.getView().getControl("inneraccount");
        if (recpaytype != null) {
            String bizType = recpaytype.getString("biztype");
            if (PayAndRecBizTypeEnum.SETTLCENTER_COLLECT.getValue().equals(bizType)) {
                innerAccount.setMustInput(true);
                this.getView().setVisible(Boolean.TRUE, "inneraccount");
                this.getView().setVisible(Boolean.TRUE, "inneraccountname");
            } else {
                innerAccount.setMustInput(false);
                this.getView().setVisible(Boolean.FALSE, "inneraccount");
                this.getView().setVisible(Boolean.FALSE, "inneraccountname");
                getModel().setValue("inneraccount", null);
            }
        } else {
            innerAccount.setMustInput(false);
            this.getView().setVisible(Boolean.FALSE, "inneraccount");
            this.getView().setVisible(Boolean.FALSE, "inneraccountname");
            this.getModel().setValue("inneraccount", null);
        }

        // When the bill does not allow several receiving types, every entry row's e_receivingtype
        // follows the header type, including null.
        Boolean multiReceivingType = (Boolean)this.getModel().getValue("multireceivingtype");
        if (!multiReceivingType) {
            DynamicObjectCollection recEntries = getModel().getEntryEntity(ENTRYENTITY);
            this.fillEntryType(recEntries, "e_receivingtype", recpaytype);
        }
    }
    /**
     * Writes the given value into the named field on each row index from 0 to size-1 of the given
     * collection.
     */
    private void fillEntryType(DynamicObjectCollection entries, String recPayType, DynamicObject type) {
        for(int i = 0; i < entries.size(); ++i) {
            getModel().setValue(recPayType, type, i);
        }
    }
    /**
     * Loads the items of settlecorebilltype or unsettlecorebilltype from the cas_claimbill
     * metadata and places them in the e_corebilltype combo. A missing property or an empty list
     * leaves the combo with no items.
     */
    private void rebuildCoreBillType(boolean ispartreceivable) {
        List<ComboItem> coreComboItem = new ArrayList<>();
        ComboProp property = (ComboProp)EntityMetadataCache.getDataEntityType("cas_claimbill").getProperty(ispartreceivable ? "settlecorebilltype" : "unsettlecorebilltype");
        if (EmptyUtil.isNoEmpty(property)) {
            List<ValueMapItem> comboItems = property.getComboItems();
            if (EmptyUtil.isNoEmpty(comboItems)) {
                for (ValueMapItem valueMapItem : comboItems) {
                    ComboItem comboItem = new ComboItem(valueMapItem.getName(), valueMapItem.getValue());
                    coreComboItem.add(comboItem);
                }
            }
        }

        ComboEdit coreCbo = this.getView().getControl("e_corebilltype");
        coreCbo.setComboItems(coreComboItem);
    }
    /**
     * Exactly one payer field is required. With "other" it is the free-text recpayer; otherwise,
     * including an empty type, it is the base-data recbasepayer.
     */
    private void validateOther() {
        FieldEdit recbasePayer = this.getView().getControl("recbasepayer");
        FieldEdit recPayer = this.getView().getControl("recpayer");
        if (!StringUtils.equals("other", (String)getModel().getValue("paymenttype"))) {
            recbasePayer.setMustInput(true);
            recPayer.setMustInput(false);
        } else {
            recbasePayer.setMustInput(false);
            recPayer.setMustInput(true);
        }
    }

    /**
     * A cleared base-data payer clears recpayer to an empty string, so a stale id is not kept.
     */
    private void setRecPayer() {
        Object payerid = getModel().getValue("recbasepayer");
        if (payerid != null) {
            getModel().setValue("recpayer", ((DynamicObject)payerid).getPkValue());
        } else {
            getModel().setValue("recpayer", "");
        }
    }
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if (ADD_ENTRY.equals(key)){
            // -1 is passed where entryRowClick passes a row index.
            RecClaimPageJumpHandler.claimBillToClaimEntry(this,-1);
        }else if(VIEW_ANNOUNCE_INFO.equals(key)){
            viewAnnounceInfo();
        }else if (DELETE_ENTRY.equals(key)){
            // Entering delete mode swaps the buttons and sets mobiledeldoneflag to 1 on every row;
            // doneVisible reverses both.
            this.getView().setVisible(Boolean.FALSE, DELETE_ENTRY);
            this.getView().setVisible(Boolean.TRUE, "btn_done");
            for (int i = 0 ; i < getModel().getEntryRowCount(ENTRYENTITY); i++) {
                getModel().setValue("mobiledeldoneflag", 1, i);
            }
        } else if ("btn_done".equals(key)) {
            doneVisible();

        } else if ("flex_reject_reason".equals(key)) {
            showSpecialOrTips(this);
        }else if (StringUtils.equals("btn_auditinformation", key)) {
            // Opens cas_claimauditor_m floating over this page, loaded with the current bill's pk.
            MobileBillShowParameter parameter = new MobileBillShowParameter();
            parameter.setFormId("cas_claimauditor_m");
            parameter.getOpenStyle().setShowType(ShowType.Floating);
            parameter.setCaption(ResManager.loadKDString("\u5ba1\u6838\u4fe1\u606f\u8be6\u60c5", "RecClaimBillMobBillPlugin_3", "fi-cas-mobile"));
            parameter.setPkId(this.getModel().getDataEntity().getPkValue());
            this.getView().showForm(parameter);
        }

    }

    /**
     * Shows the bill's reject reason under a localized heading.
     */
    private void showSpecialOrTips(AbstractFormPlugin formPlugin) {
        IFormView view = formPlugin.getView();
        String tips = getModel().getValue("rejectreason").toString();
        String headName = ResManager.loadKDString("\u9a73\u56de\u4fe1\u606f", "RecClaimBillMobBillPlugin_4", "fi-cas-mobile");
        showDetailsMob(view, tips, headName);
    }

    /**
     * Passes the tips text, heading and a form id made of the entity id plus "_mob" to
     * cas_rejectiontips_mb. The show type is set twice, and the later Modal is the one in effect.
     */
    private void showDetailsMob(IFormView view, String tips, String headName) {
        String formId = view.getEntityId() + "_mob";
        Map<String, Object> customParam = new HashMap<>();
        customParam.put("formid", formId);
        customParam.put("tips", tips);
        customParam.put("headname", headName);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("cas_rejectiontips_mb");
        formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        formShowParameter.getOpenStyle().setTargetKey("_submaintab_");
        formShowParameter.setCaption(headName);
        formShowParameter.getCustomParams().putAll(customParam);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setShowTitle(true);
        view.showForm(formShowParameter);
    }
    /**
     * Leaves delete mode by restoring DELETE_ENTRY and setting every row's mobiledeldoneflag back
     * to 0.
     */
    private void doneVisible(){
        this.getView().setVisible(Boolean.TRUE, DELETE_ENTRY);
        this.getView().setVisible(Boolean.FALSE, "btn_done");
        for (int i = 0 ; i < getModel().getEntryRowCount(ENTRYENTITY); i++) {
            getModel().setValue("mobiledeldoneflag", 0, i);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if ("change".equals(operateKey)) {
            this.beforeDoChange(args);
        }else if ("adjust".equals(operateKey)){
            beforeDoAdjust(args);
        }else if ("save".equals(operateKey)
                || "submit".equals(operateKey)){
            //手机前端操作所需标识
            operate.getOption().setVariableValue("source", "mobile");
        }
    }
    /**
     * Asks the service whether an adjust is allowed. On failure with a recentDateId, it opens that
     * claim bill and shows the message; on failure without one it only shows the message. The
     * original operation is cancelled in every case.
     */
    private void beforeDoAdjust(BeforeDoOperationEventArgs args) {
        Object claimBillPk = getModel().getValue("id");
        IFormView view = getView();
        InvokeResult ret = CasServiceHelper.beforeAdjust(claimBillPk);
        if (!ret.isSuccess()) {
            if (ret.get("recentDateId") != null) {
                RecClaimPageJumpHandler.showClaimBillForm(this, ret.get("recentDateId"));
                view.showTipNotification(ret.getMsg());
            } else {
                this.getView().showTipNotification(ret.getMsg());
            }
            args.setCancel(true);
            return;
        }
        // On success the native operation is still cancelled, and the current bill, as the only
        // selected row, is pushed through TempPush into a new claim bill.
        args.setCancel(true);//跳转到新页面中的时候会取消当前页面操作
        List<ListSelectedRow> selectedRows = new ArrayList<>();
        ListSelectedRow srcBill = new ListSelectedRow(claimBillPk);
        selectedRows.add(srcBill);
        new TempPush().pushClaimBill(this, selectedRows, args);
    }
    /**
     * Same flow as beforeDoAdjust but checked with beforeChangeClaimBill. Returns false when the
     * check fails and true once the push has started.
     */
    private boolean beforeDoChange(BeforeDoOperationEventArgs args) {
        Object claimBillPk = getModel().getValue("id");
        IFormView view = getView();
        InvokeResult ret = CasServiceHelper.beforeChangeClaimBill(claimBillPk);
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
        List<ListSelectedRow> selectedRows = new ArrayList<>();
        ListSelectedRow srcBill = new ListSelectedRow(claimBillPk);
        selectedRows.add(srcBill);
        new TempPush().pushClaimBill(this, selectedRows, args);
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);

        OperationResult operationResult = eventArgs.getOperationResult();
        // 操作失败时不处理
        if (operationResult != null && !operationResult.isSuccess()) {
            return;
        }
        String operateKey = eventArgs.getOperateKey();
        String claimtype = String.valueOf(getModel().getValue("claimtype"));
        String billno = (String) getModel().getValue("billno");
        // After deleteentry only the entry totals are recomputed.
        if ("deleteentry".equals(operateKey)){
            handleEntryPanel();
        } else if ("submit".equals(operateKey)) {
            // When any ancestor page is cas_recclaim_m, submit only refreshes the parent pages and
            // skips the automatic-audit prompt.
            if (isFromOldPage(this.getView())) {
                refreshParentPageAfterOpt();
                return;
            }
            submitAfterDo();

        }else if (StringUtils.equals("change", operateKey)) {
            showOperationForm(claimtype, billno);
        } else if (StringUtils.equals("adjust", operateKey)) {
            showOperationForm(claimtype, billno);
        } else if (StringUtils.equals("save", operateKey)){
            refreshParentPageAfterOpt();
        }
        else if (StringUtils.equals("unsubmit", operateKey)){
            refreshParentPageAfterOpt();
        }else if(StringUtils.equals("delete", operateKey)){
            refreshParentPageAfterOpt();
        }else if(StringUtils.equals("audit", operateKey)){
            // After audit, the direct parent view is refreshed before the result page opens.
            refreshBillList();
            showOperationForm(claimtype, billno);
        }

}

    /**
     * Only the direct parent is updated, and sendFormAction sends its new state to the client;
     * without a parent nothing happens.
     */
    private void refreshBillList() {
        //刷新上一个页面(列表)
        IFormView parentView = getView().getParentView();
        if (parentView != null) {
            parentView.updateView();
            getView().sendFormAction(parentView);
        }
    }

    /**
     * 操作完成后，刷新父级页面
     */
    private void refreshParentPageAfterOpt() {
        //刷新上一个页面(列表)
        RecClaimNoticeMobUtils.refreshTargetParentPage(getView(), "cas_claimanno_moblist");
        //刷新主页
        RecClaimNoticeMobUtils.refreshTargetParentPage(getView(), "cas_index_m");
        //刷新收款通知单列表
        RecClaimNoticeMobUtils.refreshTab(getView(), "cas_claimnotice_m", RecClaimAnnounceMobListPlugin.noticeTabList);
        //刷新当前认领单列表
        RecClaimNoticeMobUtils.refreshTargetParentPage(getView(), "cas_claimbill_moblist");
        // The current bill is refreshed last, after the parent lists, so it reloads its own state.
        getView().invokeOperation("refresh");
    }

    /**
     * 进入结果提示页面，显示操作结果
     * @param pagetype 结果页面类型
     * @param billno 结果页面单据号
     */
    private void showOperationForm(String pagetype, String billno) {
        // Pages opened from cas_recclaim_m never show the result page.
        if (isFromOldPage(this.getView())){
            return;
        }
        showOperationForm(pagetype, billno, this);
    }

    /**
     * 判断请求来自老P端页面
     * @return
     */
    private Boolean isFromOldPage(IFormView view) {

        // Walks from the given view up the parent chain until null. The answer is true if any view
        // in the chain, the starting one included, has entity id cas_recclaim_m.
        IFormView targetView = view;
        while (Objects.nonNull(targetView)){
            if (StringUtils.equals("cas_recclaim_m", targetView.getEntityId())){
                return Boolean.TRUE;
            }
            targetView = targetView.getParentView();
        }
        return Boolean.FALSE;
    }

    /**
     * 进入结果提示页面，显示操作结果
     * @param pagetype 结果页面类型
     * @param billno 结果页面单据号
     * @param plugIn
     */
    public static void showOperationForm(String pagetype, String billno, AbstractFormPlugin plugIn) {
        // Opens cas_result_m as a floating page; callers pass the claim type as pagetype.
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        Map<String, Object> params = new HashMap<>();
        params.put("pagetype", pagetype);    //结果页面类型
        params.put("billno", billno);        //结果页面单据号

        parameter.setCustomParams(params);
        parameter.setFormId("cas_result_m");
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        plugIn.getView().showForm(parameter);
    }

    /**
     * 查看通知单信息
     */
    private void viewAnnounceInfo(){
        // Looks up the notice whose billno equals this bill's claimno, and opens it only when one
        // is found; otherwise the click does nothing.
        IDataModel model=getModel();
        Object claimno = model.getValue("claimno");
        //通过通知单编号billno获取通知单id
        DynamicObject announceBill=QueryServiceHelper.queryOne("cas_claimannounce", "id",new QFilter("billno", "in", claimno).toArray());
        if(announceBill!=null){
            Object announcePK = announceBill.get("id");
            RecClaimPageJumpHandler.claimBillToAnnounceBill(this, announcePK);
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Any row click first leaves delete mode, then opens the detail page for the current row
        // index.
        CardEntry source = (CardEntry)evt.getSource();
        if (ENTRYENTITY.equals(source.getEntryKey())){
            this.doneVisible();
            int rowIndex = getModel().getEntryCurrentRowIndex(ENTRYENTITY);
            RecClaimPageJumpHandler.claimBillToClaimEntry(this,rowIndex);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only the claim-detail page's close triggers a recount, because that page can change
        // amounts and fees.
        if ("cas_claimbill_detail_m".equals(closedCallBackEvent.getActionId())){
            //处理明细合计信息
            this.handleEntryPanel();
        }

    }

    /**
     * Copies claimstatus, claimedamount and unclaimamount from the first cas_claimcenterbill whose
     * billno equals the claimno. With none, nothing changes.
     */
    private void refreshNoticeBillInfo() {
        IDataModel iDataModel = getModel();
        String claimNo = (String)iDataModel.getValue("claimno");
        QFilter claimNoQ = new QFilter("billno", "=", claimNo);
        DynamicObjectCollection colls = QueryServiceHelper.query("cas_claimcenterbill", "currency.sign,currency.amtprecision,claimstatus,claimedamount,unclaimamount,isaddfee,fee", new QFilter[]{claimNoQ});
        if (!EmptyUtil.isEmpty(colls)) {
            iDataModel.setValue("claimstatus", colls.get(0).get("claimstatus"));
            iDataModel.setValue("claimedamount",colls.get(0).get("claimedamount"));
            iDataModel.setValue("unclaimamount",colls.get(0).get("unclaimamount"));

            this.getView().updateView("claimstatus");
            DynamicObject firstClaimAnnounce =colls.get(0);
            // feeEnable is the inverse of isaddfee. When the header carries the fee, the fee label
            // is rewritten with the header fee, currency sign and precision, and e_fee is locked
            // on every row. Otherwise the rows stay editable and the label keeps
            // handleEntryPanel's row sum.
            Boolean feeEnable = !firstClaimAnnounce.getBoolean("isaddfee");
            if (!feeEnable){
                BigDecimal fee = firstClaimAnnounce.getBigDecimal("fee");
                String sign = firstClaimAnnounce.getString("currency.sign");
                int amtPrecision = firstClaimAnnounce.getInt("currency.amtprecision");
                ( (Label)this.getControl("efeedetail")).setText(CurrencyFormatHelper.getCurrencyFormatStr(sign, amtPrecision,fee));
            }
            if (!EmptyUtil.isEmpty(getModel().getEntryEntity(ENTRYENTITY))) {
                int entryRowCount = getModel().getEntryRowCount(ENTRYENTITY);

                for (int i = 0; i < entryRowCount; ++i){
                    getView().setEnable(feeEnable,i,"e_fee");
                }
            }
        }
    }
    /**
     * Runs after a successful submit. With a workflow, it goes straight to the result page;
     * without one, it either audits at once or asks through the custom dialog.
     */
    private void submitAfterDo(){
        String claimtype = getModel().getValue("claimtype").toString();
        String billno = getModel().getValue("billno").toString();
        String id = getModel().getValue("id").toString();

        //先流程试算
        List<Map<String, Object>> maps = RecClaimBillOperationHelper.forecastWorkflow(id);
        if (CollectionUtils.isEmpty(maps)) {
            // The user's stored preference decides this: "true" skips the dialog and audits
            // directly.
            String ignore = RecClaimBillOperationHelper.getIgnoreTipAutoAudit(Long.parseLong(RequestContext.get().getUserId()));//查询是否下次不再提示
            if ("true".equals(ignore)) {
                doAutoAudit(id, billno, claimtype);
            } else {
                HashMap<String, Object> data = new HashMap<>();
                //添加时间戳，触发事件参数变更
                data.put("_t", new Date().getTime());
                data.put("claimtype", claimtype);
                data.put("billno", billno);
                data.put("id", id);
                data.put("show", Boolean.TRUE);
                // The dialog's data carries claimtype, billno and id so that doOk can audit
                // without reading the page again.
                CustomCtrlPropHelper.setCustomCtrlProp(this.getView(), "custom_control_dialog", data);
            }
        } else {
            this.showOperationForm(claimtype, billno);
            refreshParentPageAfterOpt();
        }

    }

    /**
     * 视图返回给后台消息
     *
     * @param e
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        // Only click events from custom_control_dialog are handled. btn_ok passes the nested
        // "data" map to doOk, and any other nodeKey apart from btn_cancel is ignored.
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
            }
        }
    }
    /**
     * 确定按钮事件，调用api审核
     *
     * @param data
     */
    private void doOk(Map<String, Object> data) {
        // Missing keys default to empty strings, and an empty id ends the call with no audit.
        String claimtype = data.getOrDefault("claimtype", "").toString();
        String billno = data.getOrDefault("billno", "").toString();
        String id = data.getOrDefault("id", "").toString();
        if (StringUtils.isEmpty(id)) {
            return;
        }
        Object currentId = getModel().getValue("id");
        // A payload whose id does not match the bill now shown is ignored, so no other bill is
        // audited.
        if (currentId == null || !id.equals(currentId.toString())) {
            return;
        }
        //不再提示->存入扩展表
        Boolean ignore = (Boolean) data.getOrDefault("ignore", Boolean.FALSE);
        // The "don't show again" choice is stored per user as "true", and submitAfterDo reads it
        // on the next submit.
        if (ignore) {
            RecClaimBillOperationHelper.saveIgnoreTipAutoAudit(Long.parseLong(RequestContext.get().getUserId()), "true");
        }
        doAutoAudit(id, billno, claimtype);
    }

    private void doAutoAudit(String id, String billno, String claimtype) {
        // Audits by id. Success opens the result page; failure logs all error and validation info
        // and shows the validation text. The parent pages are refreshed either way.
        OperationResult result = RecClaimBillOperationHelper.executeOperateAuditById(id);
        if (result.isSuccess()) {
            showOperationForm(claimtype,billno);
        } else {
            log.info("\u63d0\u4ea4->\u81ea\u52a8\u5ba1\u6838 :" + Arrays.toString(result.getAllErrorOrValidateInfo().toArray()));
            this.getView().showErrorNotification(RecClaimBillOperationHelper.validateInfo(result));
        }
        refreshParentPageAfterOpt();
    }

    /**
     * 取消按钮事件
     */
    private void doCancel() {
        // Cancelling runs no audit, so the bill stays submitted and only the pages are refreshed.
        refreshParentPageAfterOpt();
    }
}
