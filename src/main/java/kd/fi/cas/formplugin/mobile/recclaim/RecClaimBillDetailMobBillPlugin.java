/*
 * Drives a mobile sub-page that edits one claim detail row opened from a parent claim page. After
 * binding, it fills this page's rows from the parent and limits the core bill type choices. It
 * copies header defaults, sets the attachment panel visibility and locks the fee field when
 * needed, all read from the parent view. Field changes cascade: a new core bill number is resolved
 * to an id, and a new row sequence is resolved to the entry id, material, salesman and project.
 * Two lookup buttons open floating forms whose close callbacks write the chosen number or sequence
 * back, which fires that same cascade; saving hands the rows back to the parent page.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimCoreBillTypeEnum;
import kd.fi.cas.formplugin.mobile.recclaim.utils.CasToolKit;
import kd.fi.cas.formplugin.mobile.recclaim.utils.EmptyUtil;

public class RecClaimBillDetailMobBillPlugin extends AbstractMobBillPlugIn {

    /**
     * Entry key used both to exchange rows with the parent page and to recompute the actual amount
     * on every row.
     */
    private static final String ENTRYENTITY = "entryentity";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {

        super.preOpenForm(e);
    }


    @Override
    public void afterBindData(EventObject e) {
        // Each step after the row copy reads the parent view. setCoreBillType and refresh act only
        // under cas_claimbill_m, while initOtherDefaultValue also acts under
        // cas_claim_auditdetail_m, so other parents get only the row copy and attachment toggle.
        super.afterBindData(e);
        //先将上级面的表体数据绑定到当前页面
        MobileEntryUtil.setEntryDataOnSubPage(this, ENTRYENTITY);
        setCoreBillType();
        initOtherDefaultValue();
        judgeAndHideAttachmentControl();
        refresh();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // remainreamount is a field, not a button; clicking it fills the receivable amount from
        // the claim notice.
        this.addClickListeners("btn_save","btn_cancel","remainreamount","corebillnobtn","corebillentrybtn");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if ("btn_save".equals(key)) {
            // The flag starts true, so with no receipt/payment type the settlement organization is
            // required. With a type set, it is required only when ispartreceivable is true, e.g. a
            // type with ispartreceivable false lets the row be saved with no settlement
            // organization.
            boolean flag = true;
            DynamicObject recpaytype = (DynamicObject) this.getModel().getValue("recpaytype");
            if(recpaytype!=null){
                flag  = recpaytype.getBoolean("ispartreceivable");
            }
            if(flag &&  Objects.isNull(this.getModel().getValue("e_settleorg"))){
                 this.getView().showErrorNotification(ResManager.loadKDString("结算组织不能为空。","RecClaimBillDetailMobBillPlugin_4",
                        "fi-cas-mobile"));
            }else{
                // Rows go back to the parent before closing; cancel closes without this step, so
                // its edits are dropped.
                MobileEntryUtil.returnEntryDataToParentPage(this, ENTRYENTITY);
                this.getView().close();
            }
        } else if ("btn_cancel".equals(key)) {
            this.getView().close();
        }else if("remainreamount".equals(key)){
            autoSetRemainReamount();
        }else if("corebillnobtn".equals(key)){
            showCoreBillF7();
        }else if("corebillentrybtn".equals(key)){
            showCoreBillEntry();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        //改变核心单据类型后清空核心单据编号 并赋值
        IDataEntityProperty iDataEntityProperty = e.getProperty();
        String propertyName = iDataEntityProperty.getName();
        // Any of the three amount fields triggers a full recomputation over all rows.
        if (StringUtils.equals(propertyName, "e_receivableamt") || StringUtils.equals(propertyName, "e_discountamt")
                || StringUtils.equals(propertyName, "e_fee")) {
            //要收金额-优惠-费用
            DynamicObjectCollection entryentity = model.getEntryEntity(ENTRYENTITY);
            for (DynamicObject entry : entryentity) {
                BigDecimal receivableamt = entry.getBigDecimal("e_receivableamt");
                BigDecimal discountamt = entry.getBigDecimal("e_discountamt");
                BigDecimal fee = entry.getBigDecimal("e_fee");
                // Example: receivable 1000, discount 50, fee 20 gives 930. The call carries no row
                // index, so every pass writes to the same target and the last row's result is what
                // remains.
                model.setValue("e_actamt", receivableamt.subtract(discountamt).subtract(fee));
            }
        } else if (StringUtils.equals(propertyName, "e_corebilltype")) {
            // Clearing the number here also fires the number branch below, which clears the row
            // sequence and entry id.
            model.setValue("e_corebillno", null);
            model.setValue("e_corebillid", null);
        } else if (StringUtils.equals(propertyName, "e_corebillno")) {
            model.setValue("e_corebillid", null);
            model.setValue("e_corebillentryseq", null);
            model.setValue("e_corebillentryid", null);
            // An emptied number only clears the dependent ids; lookup runs only for a non-empty
            // value.
            Object newValueObj = e.getChangeSet()[0].getNewValue();
            if (EmptyUtil.isNoEmpty(newValueObj)) {
                Object coreBillTypeObj = this.getModel().getValue("e_corebilltype");
                if(EmptyUtil.isEmpty(coreBillTypeObj)){
                    // The resets run between beginInit and endInit so that clearing the number
                    // does not re-enter this handler as a fresh change.
                    model.beginInit();
                    model.setValue("e_corebillno", null);
                    model.setValue("e_corebillid", null);
                    model.endInit();
                    view.showTipNotification(ResManager.loadKDString("请先指定核心单据类型。", "RecClaimBillDetailMobBillPlugin_0",
                            "fi-cas-mobile"));
                    return;
                }
                String coreBillType = (String)coreBillTypeObj;
                ClaimCoreBillTypeEnum coreBillTypeEnum = ClaimCoreBillTypeEnum.getEnum(coreBillType);
                String coreBillNo = (String)newValueObj;
                // A type code unknown to the enum leaves the id empty with no message.
                if(coreBillTypeEnum != null){
                    // The type value itself is the entity queried; at most one key is fetched and
                    // the first one becomes the core bill id.
                    List<Object> coreBillCollIds = QueryServiceHelper.queryPrimaryKeys(coreBillType,
                            new QFilter[] {new QFilter("billno","=",coreBillNo)}, null, 1);
                    //将编号转换为成id
                    if (!CollectionUtils.isEmpty(coreBillCollIds)) {
                        model.setValue("e_corebillid", coreBillCollIds.get(0));
                    }else{
                        model.beginInit();
                        model.setValue("e_corebillno", null);
                        model.setValue("e_corebillid", null);
                        model.endInit();
                        view.showTipNotification(ResManager.loadKDString("对应核心单据类型不存在此核心单据编号。",
                                "RecClaimBillDetailMobBillPlugin_2", "fi-cas-mobile"));
                        return;
                    }
                }
            }
        } else if (StringUtils.equals(propertyName, "e_corebillentryseq")) {
            model.setValue("e_corebillentryid", null);
            Object newValueObj = e.getChangeSet()[0].getNewValue();
            // The cast assumes the sequence is an integer; a zero sequence is treated like an
            // empty one and skips the lookup.
            if (EmptyUtil.isNoEmpty(newValueObj) && (int)newValueObj!=0) {
                Object coreBillTypeObj = this.getModel().getValue("e_corebilltype");
                if(EmptyUtil.isEmpty(coreBillTypeObj)){
                    model.beginInit();
                    model.setValue("e_corebillentryseq", null);
                    model.setValue("e_corebillentryid", null);
                    model.endInit();
                    view.showTipNotification(ResManager.loadKDString("请先指定核心单据类型。", "RecClaimBillDetailMobBillPlugin_0",
                            "fi-cas-mobile"));
                    return;
                }
                Object coreBillNo = this.getModel().getValue("e_corebillno");
                if(EmptyUtil.isEmpty(coreBillNo)){
                    model.beginInit();
                    model.setValue("e_corebillentryseq", null);
                    model.setValue("e_corebillentryid", null);
                    model.endInit();
                    view.showTipNotification(ResManager.loadKDString("请先指定核心单据编号。","RecClaimBillDetailMobBillPlugin_5",
                            "fi-cas-mobile"));
                    return;
                }
                // The id is kept as a string and must parse as a long for the id filter below.
                String coreBillId = (String)this.getModel().getValue("e_corebillid");
                ClaimCoreBillTypeEnum coreBillTypeEnum = ClaimCoreBillTypeEnum.getEnum((String)coreBillTypeObj);
                // When the number did not resolve to an id, nothing is filled and no message is
                // shown.
                if (EmptyUtil.isNoEmpty(coreBillId) && EmptyUtil.isNoEmpty(coreBillTypeEnum)) {
                    // Aliases give the names read back from the result; the entry id comes from
                    // the row matching the sequence, the salesman from the header operator.
                    String selectFields = "billentry.id entryid,billentry.materialmasterid entrymaterial,operator entryoperator,billentry.project entryproject";
                    QFilter idFilter = new QFilter("id", "=", Long.valueOf(coreBillId));
                    QFilter entryIdFilter = new QFilter("billentry.seq", "=", newValueObj);
                    DynamicObject salOrderDy = QueryServiceHelper.queryOne(coreBillTypeEnum.getCode(), selectFields, new QFilter[] { idFilter, entryIdFilter });
                    if (salOrderDy != null) {
                        model.setValue("e_corebillentryid", salOrderDy.get("entryid"));
                        model.setValue("e_material", salOrderDy.get("entrymaterial"));
                        model.setValue("e_saleman", salOrderDy.get("entryoperator"));
                        model.setValue("e_project", salOrderDy.get("entryproject"));
                    } else {
                        model.beginInit();
                        model.setValue("e_corebillentryseq", null);
                        model.setValue("e_corebillentryid", null);
                        model.endInit();
                        view.showTipNotification(ResManager.loadKDString("对应核心单据编号中不存在该行号。","RecClaimBillDetailMobBillPlugin_7",
                                "fi-cas-mobile"));
                    }
                }
            }

        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Turning off the data-change check lets the page close without a prompt about unsaved
        // edits.
        e.setCheckDataChange(false);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // Action ids match the CloseCallBack ids set in showCoreBillF7 and showCoreBillEntry.
        String actionId = evt.getActionId();
        if("e_corebillno".equals(actionId)){
            setCoreBillNo(evt);
        }else if("e_corebillentry".equals(actionId)){
            setCoreBillEntry(evt);
        }
    }

    /**
     * 将对应核心单据类型改编为可选的值
     */
    private void setCoreBillType() {
        // The combo items come from one of two combo properties on cas_claimbill, chosen by the
        // parent's receipt/payment type: settlecorebilltype when ispartreceivable is true,
        // otherwise unsettlecorebilltype. With no type on the parent the combo keeps its default
        // items.
        IFormView parentView = this.getView().getParentView();
        IDataModel parentModel = parentView.getModel();
        String formId = parentView.getFormShowParameter().getFormId();
        if (!"cas_claimbill_m".equals(formId)) {
            return;
        }
        Object recpaytypeObj = parentModel.getValue("recpaytype");
        if(recpaytypeObj==null) return;
        DynamicObject recpaytype = (DynamicObject) recpaytypeObj;
        boolean ispartreceivable = recpaytype.getBoolean("ispartreceivable");
        List<ComboItem> coreComboItem = new ArrayList<>();
        ComboProp property = (ComboProp)EntityMetadataCache.getDataEntityType("cas_claimbill").
                getProperty(ispartreceivable ? "settlecorebilltype" : "unsettlecorebilltype");
        if(EmptyUtil.isNoEmpty(property)){
            List<ValueMapItem> comboItems = property.getComboItems();
            if(EmptyUtil.isNoEmpty(comboItems)){
                for (ValueMapItem valueMapItem : comboItems) {
                    ComboItem comboItem = new ComboItem(valueMapItem.getName(),valueMapItem.getValue());
                    coreComboItem.add(comboItem);
                }
            }
        }
        // If the chosen property or its items are missing, the combo gets an empty list and no
        // core bill type can be picked.
        ComboEdit coreCbo = this.getView().getControl("e_corebilltype");
        coreCbo.setComboItems(coreComboItem);
    }

 /**
  * 获取表头其他字段值，赋予明细默认值
  */
 private void initOtherDefaultValue() {
  // Copies header values into this page so the row checks and lookups can read them locally;
  // recpaytype copied here is what the save check reads.
  IFormView parentView = this.getView().getParentView();
  IDataModel parentModel = parentView.getModel();
  IDataModel model = this.getModel();
  String formId = parentView.getFormShowParameter().getFormId();
  if (!("cas_claimbill_m".equals(formId) || "cas_claim_auditdetail_m".equals(formId))) {
   return;
  }
    // Runs before the header copies, and reads the parent's org and bank account directly.
    handleSettleOrg();
    model.setValue("billstatus",parentModel.getValue("billstatus"));
    model.setValue("currency",parentModel.getValue("currency"));
    model.setValue("recpaytype",parentModel.getValue("recpaytype"));
    model.setValue("org",parentModel.getValue("org"));
 }

 private void judgeAndHideAttachmentControl(){
  String showAttachment = (String)this.getView().getFormShowParameter().getCustomParam("show_attachment");
  // Only the custom parameter value "1" shows the panel; any other value, or none, hides it.
  if("1".equals(showAttachment)){
      this.getView().setVisible(Boolean.TRUE, "attachmentpanel");
  }else{
      this.getView().setVisible(Boolean.FALSE, "attachmentpanel");
  }
 }

 private void refresh(){
  // Looks up the claim center bill with the parent's claim number; a blank claim number or no
  // match leaves the fee field as it is.
  IFormView parentView = this.getView().getParentView();
  IDataModel parentModel = parentView.getModel();
  String formId = parentView.getFormShowParameter().getFormId();
  if (!"cas_claimbill_m".equals(formId)) {
   return;
  }
  String claimNo = (String)parentModel.getValue("claimno");
  if(StringUtils.isBlank(claimNo)){
      return;
  }
     QFilter claimNoQ = new QFilter("billno", "=", claimNo);
  DynamicObjectCollection colls = QueryServiceHelper.query("cas_claimcenterbill","claimstatus,claimedamount,unclaimamount,isaddfee", new QFilter[] { claimNoQ });
  if(!EmptyUtil.isEmpty(colls)){
   DynamicObject dynamicObject = colls.get(0);
   // isaddfee true gives feeEnable false, so the fee cannot be edited. The enable call names row
   // index 0 only.
   Boolean feeEnable = !dynamicObject.getBoolean("isaddfee");
   this.getView().setEnable(feeEnable,0,"e_fee");
  }

 }

 /**
  * The settlement organization is the parent org when that org is an accounting org. Otherwise it
  * is the opening org of the parent's bank account, and null when there is no org, or no account
  * for a non-accounting org.
  */
 private void handleSettleOrg(){
        IFormView parentView = this.getView().getParentView();
        IDataModel parentModel = parentView.getModel();
  IDataModel model = this.getModel();
    DynamicObject recOrg = (DynamicObject)parentModel.getValue("org");
  DynamicObject recAccount = (DynamicObject)parentModel.getValue("accountbank");
  DynamicObject settOrg = null;
  if(EmptyUtil.isNoEmpty(recOrg)){
   // The query uses the org object's own entity type name, so the fisaccounting check reads
   // whichever org entity the field refers to.
   DynamicObject centerOrg = QueryServiceHelper.queryOne(recOrg.getDynamicObjectType().getName(),"id,fisaccounting", new QFilter("id", "in", recOrg.getPkValue()).toArray());
   if (EmptyUtil.isNoEmpty(centerOrg) && centerOrg.getBoolean("fisaccounting")){
       settOrg = recOrg;
   }else {
       if(recAccount!=null) {
           settOrg = recAccount.getDynamicObject("openorg");
       }
   }
  }
  // A set edit-index parameter means an existing row is being edited, so its own settlement
  // organization is kept.
  if(Objects.isNull(this.getView().getFormShowParameter().getCustomParam(RecClaimPageJumpHandler.ENTRY_EDIT_INDEX))){
   model.setValue("e_settleorg",settOrg);
  }
 }

 /**
  * 自动填充未领取金额
  */
 private void autoSetRemainReamount(){
  // Reads the unclaimed amount from cas_claimannounce whose number equals the parent's claim
  // number.
  String claimno = this.getView().getParentView().getModel().getDataEntity().getString("claimno");
  QFilter filter = new QFilter("billno", "=", claimno);
  DynamicObject notice = QueryServiceHelper.queryOne("cas_claimannounce", "unclaimamount", filter.toArray());
  // With no notice of that number the amount stays as it is.
  if (notice == null) {
   return;
  }
  // Negative or zero amounts become zero, e.g. -30 gives 0 and 500 gives 500. Setting the
  // receivable amount fires the actual amount recomputation.
  BigDecimal remainReamount =
          notice.getBigDecimal("unclaimamount").compareTo(BigDecimal.ZERO) > 0 ? notice.getBigDecimal("unclaimamount") : BigDecimal.ZERO;
  this.getModel().setValue("e_receivableamt",remainReamount);
 }

 /**
  * 弹出对应核心单据编号F7
  */
 private void showCoreBillF7() {
     // Builds a list filter for the chosen core bill type and opens a floating lookup list. Its
     // selection returns through closedCallBack under action id e_corebillno.
     IDataModel parentModel = this.getView().getParentView().getModel();
     String coreBillType = (String)this.getModel().getValue("e_corebilltype");
     if (StringUtils.isEmpty(coreBillType)) {
         this.getView().showTipNotification(ResManager.loadKDString("请先指定核心单据类型。",
                 "RecClaimBillDetailMobBillPlugin_0", "fi-cas-mobile"));
         return;
     }
     ClaimCoreBillTypeEnum coreBillTypeEnum = ClaimCoreBillTypeEnum.getEnum(coreBillType);
     if (coreBillTypeEnum == null) {
         return;
     }
     DynamicObject settleOrgDy = (DynamicObject)this.getModel().getValue("e_settleorg");
     Object settleOrgId = settleOrgDy != null ? settleOrgDy.getPkValue() : null; 
     // Only these three types demand a settlement organization first; the others may pass a null
     // id into their filters.
     if(settleOrgId == null && (coreBillTypeEnum == ClaimCoreBillTypeEnum.FINARBILL
             || coreBillTypeEnum == ClaimCoreBillTypeEnum.GLREIMBILL
             || coreBillTypeEnum == ClaimCoreBillTypeEnum.GLREIMRECBILL)) {
         this.getView().showTipNotification(ResManager.loadKDString("请先指定结算组织。","RecClaimBillDetailMobBillPlugin_1",
                 "fi-cas-mobile"));
         return;
     }
     ListFilterParameter lfp = new ListFilterParameter();
     switch (coreBillTypeEnum) {
         case FINARBILL:
             // Receivables that are unsettled or partly settled, in the settlement organization,
             // with status C.
             lfp.setFilter(new QFilter("settlestatus", "in", new String[]{"unsettle","partsettle"}));
             lfp.setFilter(new QFilter("org","=",settleOrgId));
             lfp.setFilter(new QFilter("billstatus","=", "C"));
             break;
         case SALORDER:
            String appId = AppMetadataCache.getAppInfo("ar").getId();
            DynamicObject org = (DynamicObject)parentModel.getValue("org");
            Object recpayer = parentModel.getValue("recpayer");
            // The ar application parameter ar_011 is read for the parent org, so the parent org
            // must be set. When it is true only credit orders are listed; otherwise credit and
            // cash orders are listed.
            boolean isAutoCreateBill = (Boolean) SystemParamServiceHelper.getAppParameter(appId, "10",  org.getLong("id"), "ar_011");
            if (isAutoCreateBill) {
                lfp.setFilter(new QFilter("paymode", "=", "CREDIT"));
            }else {
                lfp.setFilter(new QFilter("paymode", "in", new String[]{"CREDIT", "CASH"}));
            }
             lfp.setFilter(new QFilter("billentry.entrysettleorg", "=", settleOrgId));
             // Without a payer the customer filter uses 0 rather than being dropped.
             lfp.setFilter(new QFilter("customer", "=", !ObjectUtils.isEmpty(recpayer) ? Long.parseLong(recpayer.toString()) : 0L));
             //未变更，即未走变更流程，或者走完变更流程完 (A待变更 B变更中 C已变更)
             lfp.setFilter(new QFilter("changestatus", "!=", "B"));
             // Only orders not yet fully received are listed.
             lfp.setFilter(QFilter.of(" receiptamount < totalallamount "));
            lfp.setFilter(new QFilter("billstatus","=", "C"));
             break;
         case SALCONTRACT:
             Object recpayer1 = parentModel.getValue("recpayer");
             lfp.setFilter(new QFilter("customer", "=", !ObjectUtils.isEmpty(recpayer1) ? Long.parseLong(recpayer1.toString()) : 0L));
             lfp.setFilter(new QFilter("billentry.entrysettleorg", "=", settleOrgId));
            //有效状态不为终止
            lfp.setFilter(new QFilter("validstatus", "!=", "A"));
            //未变更，即未走变更流程，或者走完变更流程完(A待变更 B变更中 C已变更)
            lfp.setFilter(new QFilter("changestatus", "!=", "B"));
            //已收金额 < 总金额
            lfp.setFilter(QFilter.of(" receiptallamount < totalallamount "));
            lfp.setFilter(new QFilter("billstatus","=", "C"));
             break;
         case PAYBILL:
             // Payment bills are matched on the parent's bank account as payer account and the
             // opposite bank number as payee number; an empty value becomes an equals-null filter
             // instead of no filter.
             Object accountbankObj = parentModel.getValue("accountbank");
             Object payeebanknumObj = parentModel.getValue("oppbanknumber");
             if (EmptyUtil.isNoEmpty(accountbankObj)) {
                 lfp.setFilter(new QFilter("payeracctbank", "=", ((DynamicObject)accountbankObj).getPkValue()));
             } else {
                 lfp.setFilter(new QFilter("payeracctbank", "=", null));
             }
             if (EmptyUtil.isNoEmpty(payeebanknumObj)) {
                 lfp.setFilter(new QFilter("payeebanknum", "=", payeebanknumObj));
             } else {
                 lfp.setFilter(new QFilter("payeebanknum", "=", null));
             }
             lfp.setFilter(new QFilter("billstatus","=", "D"));
             break; 
         case GLREIMBILL:
         case GLREIMRECBILL:
             // Reimbursement types are matched on accounting org equal to the settlement
             // organization, with status D.
             lfp.setFilter(new QFilter("accountingorg", "=", settleOrgId));
             //可领金额大于等于零
             lfp.setFilter(new QFilter("castorecamount", ">=", 0));
             lfp.setFilter(new QFilter("billstatus","=", "D"));
            break;
        // Repayment bills are filtered on status only; types without a case get no filter.
        case REPAYMENTBILL:
            lfp.setFilter(new QFilter("billstatus","=", "E"));
            break;
        default:
     }
    // A mobile form id is used when the enum defines one, else the entity code.
    String billFormId = coreBillTypeEnum.getMobCode() == null ? coreBillTypeEnum.getCode() :
            coreBillTypeEnum.getMobCode();
    MobileListShowParameter lsp = new MobileListShowParameter();
         CloseCallBack closeCallBack =  new CloseCallBack(this, "e_corebillno");
    lsp.setFormId("bos_moblisttabf7");
    lsp.setBillFormId(billFormId);
    // Rows are not merged, so the lookup list shows rows unmerged.
    lsp.setCustomParam("ismergerows", Boolean.FALSE);
    lsp.setCaption(ResManager.loadKDString("核心单据编号","RecClaimBillDetailMobBillPlugin_3",
            "fi-cas-mobile"));
    lsp.getOpenStyle().setShowType(ShowType.Floating);
    lsp.setLookUp(true);
    lsp.setListFilterParameter(lfp);
    lsp.setCloseCallBack(closeCallBack);
    this.getView().showForm(lsp);
 }

 /**
  * 打开核心单据对应的明细界面
  */
 private void showCoreBillEntry() {
     // 是否销售订单和销售合同 目前只实现这两个单据
     String coreBillType = (String)this.getModel().getValue("e_corebilltype");
     // Opens the chosen core bill read-only in a floating form. Its result comes back through
     // closedCallBack under action id e_corebillentry and sets the row sequence.
     if (StringUtils.isEmpty(coreBillType)) {
         this.getView().showTipNotification(ResManager.loadKDString("请先指定核心单据类型。", "RecClaimBillDetailMobBillPlugin_0",
                 "fi-cas-mobile"));
         return;
     }
     ClaimCoreBillTypeEnum coreBillTypeEnum = ClaimCoreBillTypeEnum.getEnum(coreBillType);
     if (coreBillTypeEnum == null) {
         return;
     }
     // Other types return silently with no message.
     if (coreBillTypeEnum != ClaimCoreBillTypeEnum.SALORDER
             && coreBillTypeEnum != ClaimCoreBillTypeEnum.SALCONTRACT) {
         return;
     }
     String coreBillId = (String)this.getModel().getValue("e_corebillid");
     if (coreBillId == null || StringUtils.isEmpty(coreBillId)) {
         this.getView().showTipNotification(ResManager.loadKDString("请先指定核心单据编号。","RecClaimBillDetailMobBillPlugin_5",
                 "fi-cas-mobile"));
         return;
     }
     DynamicObject settleOrgDy = (DynamicObject)this.getModel().getValue("e_settleorg");
     Object settleOrgId = settleOrgDy != null ? settleOrgDy.getPkValue() : null;
     if (settleOrgId == null) {
         this.getView().showTipNotification(ResManager.loadKDString("请先指定结算组织。", "RecClaimBillDetailMobBillPlugin_1",
                 "fi-cas-mobile"));
         return;
     }
     String formId = coreBillTypeEnum.getMobCode() == null ? coreBillTypeEnum.getCode() : coreBillTypeEnum.getMobCode(); 
     MobileBillShowParameter bsp = new MobileBillShowParameter();
     CloseCallBack closeCallBack =  new CloseCallBack(this, "e_corebillentry");
     bsp.setFormId(formId);
     bsp.setPkId(coreBillId);
     bsp.setCaption(ResManager.loadKDString("核心单据行号","RecClaimBillDetailMobBillPlugin_6",
             "fi-cas-mobile"));
     bsp.setStatus(OperationStatus.VIEW);
     // The settlement organization is handed to the opened form as the custom parameter org.
     bsp.setCustomParam("org", settleOrgId);
     bsp.getOpenStyle().setShowType(ShowType.Floating);
    bsp.setCloseCallBack(closeCallBack);
    this.getView().showForm(bsp);
 }

 /**
  * A clear flag empties the number, which cascades to clearing the id and row fields. Otherwise
  * each selected row's number is written in turn, so with several selections the last one stays,
  * and each write triggers the id lookup.
  */
 private void setCoreBillNo(ClosedCallBackEvent evt) {
     Object returnData = evt.getReturnData();
     if (CasToolKit.isEmpty(returnData)) {
         return;
     }
     ListSelectedRowCollection coreBillCollection = (ListSelectedRowCollection) returnData;
     if (coreBillCollection.isClearFlag()) {
         this.getModel().setValue("e_corebillno", null);
         return;
     }
     for (ListSelectedRow listSelectedRow : coreBillCollection) {
         this.getModel().setValue("e_corebillno", listSelectedRow.getBillNo());
     }
 }

 /**
  * The returned object's entryseq is written to the row sequence, which fires the lookup of the
  * entry id, material, salesman and project.
  */
 private void setCoreBillEntry(ClosedCallBackEvent evt) {
     Object returnData = evt.getReturnData();
     if (CasToolKit.isEmpty(returnData)) {
         return;
     }
     DynamicObject returnDataDy = (DynamicObject)returnData;
     this.getModel().setValue("e_corebillentryseq", returnDataDy.get("entryseq"));
 }
}
