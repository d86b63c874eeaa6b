/*
 * Exercises the claim row page that the claim bill page opens to add or edit an entry row. row
 * opens it from a bill view through the add button or a row click, and returns the last page the
 * bill showed. Tests cover the row page's defaults, amount arithmetic, core bill lookup and
 * picking, saving or cancelling back to the bill, the settle-org check and the sales order picker
 * filter.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.stub.form.View;

/** The claim row page cas_claimbill_detail_m, opened from the claim bill page. */
class ClaimRowTest extends RecClaimTestBase {

    /** The row page of the bill's row at index, or of a new row when index is -1. */
    private static View row(View bill, int index) {
        // A negative index goes through the add button; any other index clicks that bill row.
        if (index < 0) {
            bill.click("btn_addentry");
        } else {
            bill.entryRowClick("entryentity", index);
        }
        return lastShown(bill);
    }

    private static View claimBill(long pk) {
        return bill("cas_claimbill_m", pk);
    }

    private static Object val(View v, String key) {
        // Reads entry row 0 of the page's model; on a bill page that is the bill's first claim
        // row.
        return v.getModel().getValue(key, 0);
    }

    private static Object pk(Object ref) {
        // Returns the key of a reference value and passes null through for an empty field.
        return ref == null ? null : ((DynamicObject) ref).getPkValue();
    }

    private static int amount(Object value) {
        // Truncates to an int so assertions can compare whole amounts.
        return ((BigDecimal) value).intValue();
    }

    @Test
    void openRow() {
        // Row 0 of bill 202 opens with amount 120, settle org 21, receipt type 41, currency 1 and
        // status A. It lists five core bill types, hides the attachment panel and leaves the fee
        // editable.
        View b = claimBill(202);
        View r = row(b, 0);
        assertEquals(120, amount(val(r, "e_receivableamt")));
        assertEquals(21L, pk(val(r, "e_settleorg")));
        assertEquals(41L, pk(r.getModel().getValue("recpaytype")));
        assertEquals(1L, pk(r.getModel().getValue("currency")));
        assertEquals("A", r.getModel().getValue("billstatus"));
        assertEquals(5, ((List<?>) r.state("e_corebilltype", "items")).size());
        assertEquals(false, r.state("attachmentpanel", "visible"));
        assertEquals(true, r.state("e_fee", "enabled[0]"));

        // Turns on fee adding for notice 103 and opens account 51 under org 21. The bill then gets
        // type 42 and a new org. A new row lists two core bill types, takes settle org 21 and
        // locks the fee.
        update("cas_claimannounce", 103, "isaddfee", true);
        DynamicObject account = load("bd_accountbanks", 51);
        account.set("openorg", load("bos_org", 21));
        SaveServiceHelper.save(new DynamicObject[]{account});
        b.setValue("recpaytype", 42L);
        b.getModel().setValue("org", saved("bos_org", "name", "Branch").getPkValue());
        View added = row(b, -1);
        assertEquals(2, ((List<?>) added.state("e_corebilltype", "items")).size());
        assertEquals(21L, pk(val(added, "e_settleorg")));
        assertEquals(false, added.state("e_fee", "enabled[0]"));
    }

    @Test
    void amounts() {
        View r = row(claimBill(202), -1);
        // The actual amount is receivable minus discount minus fee: 1000 - 50 - 10 = 940.
        r.setValue("e_receivableamt", new BigDecimal(1000));
        r.setValue("e_discountamt", new BigDecimal(50));
        r.setValue("e_fee", new BigDecimal(10));
        assertEquals(940, amount(val(r, "e_actamt")));
        // The remain button sets the receivable to 500 here, giving 500 - 50 - 10 = 440. With the
        // notice's unclaimed amount at -20 it yields 0, not a negative amount. Once the notice is
        // deleted it leaves the typed 300 as it is.
        r.click("remainreamount");
        assertEquals(500, amount(val(r, "e_receivableamt")));
        assertEquals(440, amount(val(r, "e_actamt")));
        update("cas_claimannounce", 103, "unclaimamount", new BigDecimal(-20));
        r.click("remainreamount");
        assertEquals(0, amount(val(r, "e_receivableamt")));
        DeleteServiceHelper.delete("cas_claimannounce", new QFilter[]{new QFilter("id", "=", 103L)});
        View gone = row(claimBill(202), -1);
        gone.setValue("e_receivableamt", new BigDecimal(300));
        gone.click("remainreamount");
        assertEquals(300, amount(val(gone, "e_receivableamt")));
    }

    @Test
    void coreBill() {
        long ar = (Long) saved("ar_finarbill", "billno", "AR001").getPkValue();
        View r = row(claimBill(202), -1);
        // With no core bill type chosen, a bill number is refused with a notification and cleared.
        r.setValue("e_corebillno", "AR001");
        assertEquals(1, r.notifications().size());
        assertEquals("", val(r, "e_corebillno"));

        // Once the type is set, a known number fills e_corebillid with the key as a string, and an
        // unknown number notifies and clears the id.
        r.setValue("e_corebilltype", "ar_finarbill");
        r.setValue("e_corebillno", "AR001");
        assertEquals(String.valueOf(ar), val(r, "e_corebillid"));
        r.setValue("e_corebillno", "AR404");
        assertEquals(2, r.notifications().size());
        assertEquals("", val(r, "e_corebillid"));

        // The picker button opens a list of the chosen type; returning the picked row fills both
        // the number and the id.
        r.click("corebillnobtn");
        View list = lastShown(r);
        assertEquals("ar_finarbill", ((ListShowParameter) list.getFormShowParameter()).getBillFormId());
        ListSelectedRow picked = new ListSelectedRow(ar);
        picked.setBillNo("AR001");
        list.returnData(new ListSelectedRowCollection(List.of(picked)));
        assertEquals("AR001", val(r, "e_corebillno"));
        assertEquals(String.valueOf(ar), val(r, "e_corebillid"));
        // With no settle org, the picker posts a third notification and opens nothing, so the
        // earlier list is still the only page shown.
        r.setValue("e_settleorg", null);
        r.click("corebillnobtn");
        assertEquals(3, r.notifications().size());
        assertEquals(1, r.shown().size());

        // Saves a one-line sales order so the entry picker can resolve it; returning entryseq 1
        // from the order page fills the salesman from the operator and sets the line key.
        DynamicObject so = BusinessDataServiceHelper.newDynamicObject("sm_salorder");
        so.set("billno", "SO001");
        so.set("operator", BOB);
        DynamicObjectCollection lines = new DynamicObjectCollection(so.getDynamicObjectType(), so);
        DynamicObject line = BusinessDataServiceHelper.newDynamicObject("sm_salorder");
        line.set("seq", 1);
        lines.add(line);
        so.set("billentry", lines);
        SaveServiceHelper.save(new DynamicObject[]{so});
        r.setValue("e_settleorg", 21L);
        r.setValue("e_corebilltype", "sm_salorder");
        r.setValue("e_corebillno", "SO001");
        r.click("corebillentrybtn");
        View order = lastShown(r);
        assertEquals(String.valueOf(so.getPkValue()), ((BillShowParameter) order.getFormShowParameter()).getPkId());
        DynamicObject seq = BusinessDataServiceHelper.newDynamicObject("sm_salorder");
        seq.set("entryseq", 1);
        order.returnData(seq);
        assertEquals(BOB, pk(val(r, "e_saleman")));
        assertEquals(line.getPkValue(), val(r, "e_corebillentryid"));
    }

    @Test
    void saveRowBackOrCancel() {
        View b = claimBill(202);
        View r = row(b, 0);
        // Cancel closes the row page and leaves the bill row at 120; save closes it and writes 150
        // into the same row without adding one.
        r.setValue("e_receivableamt", new BigDecimal(150));
        r.click("btn_cancel");
        assertTrue(r.isClosed());
        assertEquals(120, amount(val(b, "e_receivableamt")));
        r = row(b, 0);
        r.setValue("e_receivableamt", new BigDecimal(150));
        r.click("btn_save");
        assertTrue(r.isClosed());
        assertEquals(1, b.getModel().getEntryRowCount("entryentity"));
        assertEquals(150, amount(val(b, "e_receivableamt")));
    }

    @Test
    void saveRowWithoutSettleOrg() {
        View b = claimBill(202);
        View r = row(b, -1);
        // Saving a new row with no settle org posts an error, keeps the page open and adds no row;
        // with org 21 the save closes the page and appends the row.
        r.setValue("e_settleorg", null);
        r.click("btn_save");
        assertEquals("error", r.notifications().get(0).type());
        assertFalse(r.isClosed());
        assertEquals(1, b.getModel().getEntryRowCount("entryentity"));
        r.setValue("e_settleorg", 21L);
        r.click("btn_save");
        assertTrue(r.isClosed());
        assertEquals(2, b.getModel().getEntryRowCount("entryentity"));

        // On bill 205 with receipt type 42, saving with no settle org posts nothing, and the
        // bill's row 0 settle org reads null.
        View other = claimBill(205);
        other.setValue("recpaytype", 42L);
        View free = row(other, -1);
        free.setValue("e_settleorg", null);
        free.click("btn_save");
        assertTrue(free.notifications().isEmpty());
        assertNull(val(other, "e_settleorg"));
    }

    @Test
    void salesOrderPickerFilter() {
        // Three orders of 100 for customer 31 have settle org 21 on their line. SO3 has already
        // received its full 100 and is left out of the picker. Once app parameter ar_011 is on,
        // the cash order SO2 is left out too.
        for (String[] order : new String[][]{{"SO1", "CREDIT", "0"}, {"SO2", "CASH", "0"}, {"SO3", "CREDIT", "100"}}) {
            DynamicObject so = saved("sm_salorder", "billno", order[0], "paymode", order[1], "customer", 31L,
                    "changestatus", "A", "receiptamount", new BigDecimal(order[2]), "totalallamount", BigDecimal.TEN.pow(2), "billstatus", "C");
            DynamicObjectCollection lines = so.getDynamicObjectCollection("billentry");
            lines.add(BusinessDataServiceHelper.newDynamicObject("sm_salorder"));
            lines.get(0).set("entrysettleorg", 21L);
            SaveServiceHelper.save(new DynamicObject[]{so});
        }
        assertEquals(List.of("SO1", "SO2"), pickable());
        SystemParamServiceHelper.setAppParameter("ar", "ar_011", Boolean.TRUE);
        assertEquals(List.of("SO1"), pickable());
    }

    /** The sales orders the core-bill picker of a new row of bill 202 offers. */
    private static List<String> pickable() {
        // Opens the picker for a sales order core bill and runs its list filters against the
        // stored orders, sorted by bill number.
        View r = row(claimBill(202), -1);
        r.setValue("e_settleorg", 21L);
        r.setValue("e_corebilltype", "sm_salorder");
        r.click("corebillnobtn");
        List<QFilter> filters = ((ListShowParameter) lastShown(r).getFormShowParameter()).getListFilterParameter().getQFilters();
        return QueryServiceHelper.query("sm_salorder", "billno", filters.toArray(new QFilter[0]), "billno")
                .stream().map(o -> o.getString("billno")).toList();
    }

    @Test
    void pickSecondRowOfSalesOrder() {
        // Both lines are saved with seq 0, yet entering sequence 2 still resolves to the second
        // line, giving its key and project P2.
        DynamicObject so = BusinessDataServiceHelper.newDynamicObject("sm_salorder");
        so.set("billno", "SO002");
        DynamicObjectCollection lines = so.getDynamicObjectCollection("billentry");
        for (String project : new String[]{"P1", "P2"}) {
            DynamicObject line = BusinessDataServiceHelper.newDynamicObject("sm_salorder");
            line.set("seq", 0);
            line.set("project", saved("bd_project", "name", project).getPkValue());
            lines.add(line);
        }
        SaveServiceHelper.save(new DynamicObject[]{so});
        View r = row(claimBill(202), -1);
        r.setValue("e_corebilltype", "sm_salorder");
        r.setValue("e_corebillno", "SO002");
        r.setValue("e_corebillentryseq", 2);
        assertEquals(lines.get(1).getPkValue(), val(r, "e_corebillentryid"));
        assertEquals("P2", ((DynamicObject) val(r, "e_project")).getString("name"));
    }
}
