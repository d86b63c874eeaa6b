/*
 * Builds a new claim bill from the row picked in a list and saves it in SAVE status under the
 * current user. The operation key fixes the claim type, and the type decides whether the source is
 * loaded as a notice or as an earlier claim bill. Header fields are copied from the source, and
 * entry rows are copied as well when the source is a bill. The saved bill is then opened through
 * the page-jump handler.
 */
package kd.fi.cas.formplugin.mobile.recclaim.temp;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.RecClaimPageJumpHandler;
import kd.fi.cas.formplugin.mobile.recclaim.enums.BillStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimTypeEnum;
import kd.fi.cas.formplugin.mobile.recclaim.helper.CasServiceHelper;

/**
 * Pushes a new claim bill from the selected notice (claim, appeal) or claim bill (change, adjust),
 * saves it unsubmitted for the current user and opens it.
 */
public class TempPush {

    private static final String CLAIM_BILL = "cas_claimbill";
    private static final String ENTRY = "entryentity";
    private static final String BILL_PREFIX = "CLM";
    /**
     * Only these four keys are mapped, so any other operation key gives a null type.
     */
    private static final Map<String, ClaimTypeEnum> TYPES = Map.of("claim", ClaimTypeEnum.CLAIM,
            "appeal", ClaimTypeEnum.APPEAL, "change", ClaimTypeEnum.CHANGE, "adjust", ClaimTypeEnum.ADJUST);
    private static final String[] SOURCE_FIELDS = {"currency", "org", "accountbank", "paymenttype", "paymentbasetype",
            "recpayer", "recbasepayer", "businesstype", "oppunit", "oppbanknumber", "reamount"};
    private static final String[] BILL_FIELDS = {"recpaytype", "inneraccount"};

    public void pushClaimBill(AbstractFormPlugin plugin, List<ListSelectedRow> rows, BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        ClaimTypeEnum type = TYPES.get(operate.getOperateKey());
        // With no row selected, the list's focus row is used; otherwise only the first selected
        // row counts.
        Object pk = (rows.isEmpty() ? operate.getListFocusRow() : rows.get(0)).getPrimaryKeyValue();
        // Claim and appeal start from a notice, while change and adjust start from an existing
        // claim bill.
        boolean fromNotice = type == ClaimTypeEnum.CLAIM || type == ClaimTypeEnum.APPEAL;
        DynamicObject source = BusinessDataServiceHelper.loadSingle(pk, fromNotice ? "cas_claimannounce" : CLAIM_BILL);

        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(CLAIM_BILL);
        bill.set("billno", CasServiceHelper.newBillNo(CLAIM_BILL, BILL_PREFIX));
        bill.set("creator", Long.valueOf(RequestContext.get().getUserId()));
        bill.set("billstatus", BillStatusEnum.SAVE.getValue());
        bill.set("claimtype", type.getValue());
        bill.set("bizdate", new Date());
        // claimno holds the notice's bill number, read from the notice itself or carried over from
        // the earlier bill. sourceid is set the same way, so a chain of changes keeps the first
        // source.
        bill.set("claimno", source.getString(fromNotice ? "billno" : "claimno"));
        bill.set("sourceid", fromNotice ? source.getPkValue() : source.get("sourceid"));
        for (String field : SOURCE_FIELDS) {
            bill.set(field, source.get(field));
        }
        // Only a bill source has these extra fields and entry rows to copy.
        if (!fromNotice) {
            for (String field : BILL_FIELDS) {
                bill.set(field, source.get(field));
            }
            DynamicObjectCollection entries = bill.getDynamicObjectCollection(ENTRY);
            for (DynamicObject row : source.getDynamicObjectCollection(ENTRY)) {
                DynamicObject copy = entries.addNew();
                // Every property of the entry type is copied by name except id and seq, so each
                // copied row gets its own identity and order.
                for (IDataEntityProperty property : entries.getDynamicObjectType().getProperties()) {
                    String name = property.getName();
                    if (!"id".equalsIgnoreCase(name) && !"seq".equalsIgnoreCase(name)) {
                        copy.set(name, row.get(name));
                    }
                }
            }
        }
        // The bill is saved first so that the form opens a stored bill by its pk.
        SaveServiceHelper.save(new DynamicObject[]{bill});
        RecClaimPageJumpHandler.showClaimBillForm(plugin, bill.getPkValue());
    }
}
