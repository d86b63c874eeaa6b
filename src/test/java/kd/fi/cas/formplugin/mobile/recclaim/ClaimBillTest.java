/*
 * Drives the mobile claim bill page through the stub host and checks what it renders and what it
 * stores. Each test opens a seeded claim bill by key through open. It then acts on the bill with
 * clicks, field edits, operations or custom events. Finally it asserts control state, model
 * values, the pages it showed, notifications, or the status read back from storage through status.
 * Tests that need other data rewrite stored records with update or save before they open the page.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.stub.form.Host;
import kd.bos.stub.form.ListView;
import kd.bos.stub.form.View;

/** The claim bill page cas_claimbill_m. */
class ClaimBillTest extends RecClaimTestBase {

    /**
     * Opens the mobile form by the same key that status reads from the cas_claimbill entity, so
     * the page and the stored bill share keys.
     */
    private static View open(long pk) {
        return bill("cas_claimbill_m", pk);
    }

    /**
     * Reads the stored status, not the page model, so tests see what an operation persisted;
     * across the tests A is a draft, B is submitted and C is audited.
     */
    private static String status(long pk) {
        return load("cas_claimbill", pk).getString("billstatus");
    }

    @Test
    void openClaimBill() {
        View v = open(204);
        assertEquals(BillOperationStatus.SUBMIT, v.state("view", "billStatus"));
        // the audited claim 201 of the same notice gives its payer, locked
        assertEquals(1, v.notifications().size());
        assertEquals(List.of("bd_customer", "31", "Acme Trading"), List.of(v.getModel().getValue("paymenttype"),
                v.getModel().getValue("recpayer"), v.getModel().getValue("recviewpayer")));
        assertEquals(false, v.state("recbasepayer", "enabled"));
        assertEquals("¥100.00", v.state("entrysummary_money", "text"));
        // 300 claimed out of 800 is 37.5 percent, and the bar is expected to show 37 with the
        // fraction dropped.
        assertEquals(37, v.state("progressbarap", "percent"));
        assertEquals("¥300.00 / ¥800.00", v.state("labelap61", "text"));
        assertEquals(true, v.state("recpaytype", "mustInput"));
    }

    @Test
    void auditButtonsFollowTheWorkflow() {
        View plain = open(204);
        assertEquals(List.of(true, false), List.of(plain.state("btn_audit", "visible"), plain.state("btn_auditinformation", "visible")));
        // Seeding an approver for bill 204 makes the reopened page hide the audit button and show
        // the audit information button instead.
        WorkflowServiceHelper.seedApprovers("204", List.of(BOB));
        View wf = open(204);
        assertEquals(List.of(false, true), List.of(wf.state("btn_audit", "visible"), wf.state("btn_auditinformation", "visible")));
    }

    @Test
    void missingBillOpensTheEmptyPage() {
        // No bill has key 999, so the page hides its content and shows the empty-data page
        // instead.
        View gone = open(999);
        assertEquals(false, gone.state("panel_content", "visible"));
        assertEquals(List.of("cas_empty_data_m"), shownIds(gone));
    }

    @Test
    void editHeader() {
        View v = open(205);
        // Adds an entry row so that the header receipt type can later be checked against
        // e_receivingtype on row 0.
        v.getModel().createNewEntryRow("entryentity");
        // Choosing a customer payer type clears the payer and copies the type into
        // paymentbasetype. It also moves the required mark from recpayer to recbasepayer.
        v.setValue("paymenttype", "bd_customer");
        assertEquals("", v.getModel().getValue("recpayer"));
        assertEquals("bd_customer", v.getModel().getValue("paymentbasetype"));
        assertEquals(true, v.state("recbasepayer", "mustInput"));
        assertEquals(false, v.state("recpayer", "mustInput"));
        // Picking base payer 31 fills recpayer with its key as a string.
        v.setValue("recbasepayer", 31L);
        assertEquals("31", v.getModel().getValue("recpayer"));

        // Saves two receipt types, one with biztype 109 and one with 110; the page's picker filter
        // lets the 109 one through after the seeded types and leaves the 110 one out.
        long collect = (Long) saved("cas_recpaytype", "name", "Collect", "biztype", "109").getPkValue();
        saved("cas_recpaytype", "name", "Excluded", "biztype", "110");
        QFilter[] typeFilter = v.f7("recpaytype").getListFilterParameter().getQFilters().toArray(new QFilter[0]);
        assertEquals(List.of("Sales receipt", "Other receipt", "Collect"), QueryServiceHelper.query("cas_recpaytype", "name",
                typeFilter, "id").stream().map(o -> o.getString("name")).toList());
        // The Collect type makes the inner account visible and required, and is copied into row
        // 0's e_receivingtype.
        v.setValue("recpaytype", collect);
        assertEquals(true, v.state("inneraccount", "visible"));
        assertEquals(true, v.state("inneraccount", "mustInput"));
        assertEquals(collect, ((DynamicObject) v.getModel().getValue("e_receivingtype", 0)).getPkValue());
        v.setValue("inneraccount", 51L);
        // Switching to type 42 hides the inner account and clears the 51 set just before, and row
        // 0 follows the new type.
        v.setValue("recpaytype", 42L);
        assertEquals(false, v.state("inneraccount", "visible"));
        assertNull(v.getModel().getValue("inneraccount"));
        assertEquals(42L, ((DynamicObject) v.getModel().getValue("e_receivingtype", 0)).getPkValue());
    }

    @Test
    void claimRows() {
        View v = open(202);
        // The add button opens the row page; saving it with 30 appends a second row, and the
        // summary goes from 120 to 150.
        v.click("btn_addentry");
        View row = lastShown(v);
        assertEquals("cas_claimbill_detail_m", row.getFormShowParameter().getFormId());
        row.setValue("e_receivableamt", new BigDecimal("30"));
        row.click("btn_save");
        assertEquals(2, v.getModel().getEntryRowCount("entryentity"));
        assertEquals("¥150.00", v.state("entrysummary_money", "text"));

        // Clicking row 1 opens the row page with that index passed as entryeditindex.
        v.entryRowClick("entryentity", 1);
        assertEquals(1, lastShown(v).getFormShowParameter().getCustomParam("entryeditindex"));

        // Delete mode shows the done button and flags row 1 in mobiledeldoneflag; deleteentry then
        // removes the 30 row, so the summary falls back to 120.
        v.click("deleteclaimentry");
        assertEquals(true, v.state("btn_done", "visible"));
        assertEquals(1, v.getModel().getValue("mobiledeldoneflag", 1));
        v.invokeOperation("deleteentry");
        assertEquals("¥120.00", v.state("entrysummary_money", "text"));
        // Done leaves delete mode: the button hides, and the flag on the remaining row 0 reads 0.
        v.click("btn_done");
        assertEquals(false, v.state("btn_done", "visible"));
        assertEquals(0, v.getModel().getValue("mobiledeldoneflag", 0));
    }

    @Test
    void viewNoticeRejectReasonAudit() {
        View v = open(206);
        // From bill 206 the page opens notice 102 as a bill, then the stored reject reason in the
        // tips page, then the audit information page keyed by 206.
        v.click("btn_announcedetail");
        assertEquals(102L, ((BillShowParameter) lastShown(v).getFormShowParameter()).getPkId());
        v.click("flex_reject_reason");
        assertEquals("cas_rejectiontips_mb", lastShown(v).getFormShowParameter().getFormId());
        assertEquals("Wrong payer", lastShown(v).getFormShowParameter().getCustomParam("tips"));
        v.click("btn_auditinformation");
        assertEquals("cas_claimauditor_m", lastShown(v).getFormShowParameter().getFormId());
        assertEquals(206L, ((BillShowParameter) lastShown(v).getFormShowParameter()).getPkId());
    }

    @Test
    void changeOrAdjust() {
        // Sets an inner account and an opposite bank number on bill 201 so the test can see both
        // copied into the pushed bills.
        update("cas_claimbill", 201, "inneraccount", 51L, "oppbanknumber", "6228 0001");
        View v = open(201);
        v.invokeOperation("change");
        v.invokeOperation("adjust");
        // Keys above 207 select only the bills pushed here; the change bill is expected with claim
        // type 2 and the adjust bill with claim type 3, in that order, each carrying receipt type
        // 41.
        List<DynamicObject> pushed = QueryServiceHelper.query("cas_claimbill", "id,claimtype,recpaytype,inneraccount,oppbanknumber",
                new QFilter[]{new QFilter("id", ">", 207L)}, "id");
        assertEquals(List.of("2", "3"), pushed.stream().map(p -> p.getString("claimtype")).toList());
        for (DynamicObject p : pushed) {
            assertEquals(List.of(41L, 51L, "6228 0001"), List.of(p.getLong("recpaytype"), p.getLong("inneraccount"), p.getString("oppbanknumber")));
        }
        // Each operation opens its new bill, so the last page shown is the adjust bill, which was
        // pushed second.
        assertEquals(List.of("cas_claimbill_m", "cas_claimbill_m"), shownIds(v));
        View adjust = lastShown(v);
        assertEquals(pushed.get(1).getLong("id"), ((BillShowParameter) adjust.getFormShowParameter()).getPkId());
        assertEquals(41L, ((DynamicObject) adjust.getModel().getValue("recpaytype")).getPkValue());
        assertEquals("", adjust.getModel().getChangeDesc());

        // Change on draft 202 is refused with one notification and opens nothing.
        View draft = open(202);
        draft.invokeOperation("change");
        assertEquals(1, draft.notifications().size());
        assertTrue(draft.shown().isEmpty());
    }

    @Test
    void saveSubmitAuditUnsubmitDelete() {
        // Opens the draft list tab so the test can see submit move CLM000002 out of it.
        ListView drafts = (ListView) Host.open("cas_claimbill_moblist", null, Map.of("listType", "tabrough"));
        View v = drafts.clickRow(billnos(drafts).indexOf("CLM000002"));
        // With an approver seeded, submit stores B and shows the result page without auditing;
        // unsubmit returns the bill to A, and a later audit takes it to C.
        WorkflowServiceHelper.seedApprovers("202", List.of(BOB));
        v.invokeOperation("save");
        v.invokeOperation("submit");
        assertEquals("B", status(202));
        assertEquals(List.of("cas_result_m"), shownIds(v));
        assertFalse(billnos(drafts).contains("CLM000002"));
        v.invokeOperation("unsubmit");
        assertEquals("A", status(202));
        v.invokeOperation("submit");
        v.invokeOperation("audit");
        assertEquals("C", status(202));

        // Deleting draft CLM000006 removes stored bill 206 and hides the page content.
        View d = drafts.clickRow(billnos(drafts).indexOf("CLM000006"));
        d.invokeOperation("delete");
        assertNull(load("cas_claimbill", 206));
        assertEquals(false, d.state("panel_content", "visible"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void autoAuditPrompt() throws Exception {
        // With no approver, submitting 202 stores B and puts the auto-audit dialog data on the
        // page with show set.
        View v = open(202);
        v.invokeOperation("submit");
        assertEquals("B", status(202));
        Map<String, Object> dialog = (Map<String, Object>) v.state("custom_control_dialog", "data");
        assertEquals(true, dialog.get("show"));
        // Confirming with ignore set audits the bill to C and shows the result page.
        dialog.put("ignore", true);
        v.customEvent("custom_control_dialog", "click",
                new ObjectMapper().writeValueAsString(Map.of("nodeKey", "btn_ok", "data", dialog)));
        assertEquals("C", status(202));
        assertEquals(List.of("cas_result_m"), shownIds(v));

        // With receipt type 42, bill 206 goes straight from submit to C, and no dialog data is
        // set.
        View next = open(206);
        next.setValue("recpaytype", 42L);
        next.invokeOperation("submit");
        assertEquals("C", status(206));
        assertNull(next.state("custom_control_dialog", "data"));
        assertEquals(List.of("cas_result_m"), shownIds(next));

        // As BOB, bill 205 gets the dialog again; cancelling leaves it at B and opens nothing.
        actAs(BOB);
        View cancel = open(205);
        cancel.setValue("recpaytype", 42L);
        cancel.invokeOperation("submit");
        assertEquals(true, ((Map<?, ?>) cancel.state("custom_control_dialog", "data")).get("show"));
        cancel.customEvent("custom_control_dialog", "click", "{\"nodeKey\":\"btn_cancel\"}");
        assertEquals("B", status(205));
        assertTrue(cancel.shown().isEmpty());

    }

    @Test
    void amountRules() {
        // Notice 103 is given 200 claimed and 100 unclaimed: 200 of 300 is 66.7 percent, shown as
        // 66 on the bar and as 66% in the text, while reamount stays 800.
        update("cas_claimannounce", 103, "unclaimamount", new BigDecimal(100), "claimedamount", new BigDecimal(200));
        View v = open(202);
        assertEquals(0, new BigDecimal(800).compareTo((BigDecimal) v.getModel().getValue("reamount")));
        assertEquals(66, v.state("progressbarap", "percent"));
        assertEquals("66%", v.state("progressbarap", "text"));
        // Row 0 gets a fee of 5, and a new row gets 1234567.891 with a fee of 7. Opening and
        // cancelling the row page adds no row. The summary is 120 + 1234567.891 = 1234687.891,
        // shown grouped at two places, and the fee total is 5 + 7 = 12.
        v.getModel().setValue("e_fee", new BigDecimal(5), 0);
        int r = v.getModel().createNewEntryRow("entryentity");
        v.getModel().setValue("e_receivableamt", new BigDecimal("1234567.891"), r);
        v.getModel().setValue("e_fee", new BigDecimal(7), r);
        v.click("btn_addentry");
        lastShown(v).click("btn_cancel");
        assertEquals("¥1,234,687.89", v.state("entrysummary_money", "text"));
        assertEquals("¥12.00", v.state("efeedetail", "text"));

        // With 550 claimed against -50 unclaimed, 550 of 500 is 110 percent: the text reads 110%
        // and the bar stops at 100. With isaddfee and a fee of 3 on the notice, the fee detail
        // shows 3 instead of the row fee of 5, and row fees are locked.
        update("cas_claimannounce", 103, "unclaimamount", new BigDecimal(-50), "claimedamount", new BigDecimal(550),
                "isaddfee", true, "fee", new BigDecimal(3));
        DynamicObject b = load("cas_claimbill", 202);
        b.getDynamicObjectCollection("entryentity").get(0).set("e_fee", new BigDecimal(5));
        SaveServiceHelper.save(new DynamicObject[]{b});
        View full = open(202);
        assertEquals(100, full.state("progressbarap", "percent"));
        assertEquals("110%", full.state("progressbarap", "text"));
        assertEquals("¥3.00", full.state("efeedetail", "text"));
        assertEquals(false, full.state("e_fee", "enabled[0]"));

        // A bill carrying a claim number and source 105 opens with reamount 300, not the 800 of
        // bill 202.
        long merged = (Long) saved("cas_claimbill", "billno", "CLM000010", "claimno", "MRG000001",
                "sourceid", 105L, "currency", 1L, "org", 21L).getPkValue();
        assertEquals(0, new BigDecimal(300).compareTo((BigDecimal) open(merged).getModel().getValue("reamount")));
    }

    @Test
    void emptyReceiptTypeStopsSaveAndSubmit() {
        View v = open(206);
        // Bill 206 has no receipt type, so save and submit both fail, the status stays A, nothing
        // opens, and the required-field error is posted once for each operation.
        assertFalse(v.invokeOperation("save").isSuccess());
        assertFalse(v.invokeOperation("submit").isSuccess());
        assertEquals("A", status(206));
        assertTrue(v.shown().isEmpty());
        assertEquals(List.of("error:\"recpaytype\" is required.", "error:\"recpaytype\" is required."), texts(v));
    }
}
