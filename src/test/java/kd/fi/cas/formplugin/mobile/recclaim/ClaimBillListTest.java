/*
 * Drives the mobile claim-bill list pages through stub views and checks both what the user sees
 * and what gets stored. Each test opens a tab, selects rows by bill number and invokes operations.
 * It then checks bill status, rows shown, control state, notifications and the records kept per
 * user. Workflow approvers and rejections are seeded per test, and actAs switches the current user
 * so that per-user filtering can be checked.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.stub.form.Host;
import kd.bos.stub.form.ListView;
import kd.bos.stub.form.View;

/** The claim-bill list and the rules it rests on. */
class ClaimBillListTest extends RecClaimTestBase {

    /** A tab with no parent page: submit goes on to the auto-audit prompt. */
    private static ListView tab(String listType) {
        return (ListView) Host.open("cas_claimbill_moblist", null, Map.of("listType", listType));
    }

    /**
     * Finds the row by its position in billnos; an unknown bill number gives index -1, and get
     * then throws.
     */
    private static DynamicObject row(ListView list, String billno) {
        return list.rows().get(billnos(list).indexOf(billno));
    }

    private static void select(ListView list, String billno) {
        list.selectRows(billnos(list).indexOf(billno));
    }

    /**
     * Reads the stored status again, so it reflects what the operations saved rather than the row
     * the list shows.
     */
    private static String status(long pk) {
        return load("cas_claimbill", pk).getString("billstatus");
    }

    /**
     * The ids are sorted ascending so the comparison does not depend on query order; each stored
     * record gives one value, so duplicates would show up.
     */
    private static List<Long> cache(long user, String type) {
        return QueryServiceHelper.query("cas_claim_subscriptcache", "lastestid", new QFilter[]{
                new QFilter("userid", "=", user), new QFilter("type", "=", type)})
                .stream().map(r -> r.getLong("lastestid")).sorted().collect(Collectors.toList());
    }

    @Test
    void browseClaimBills() {
        // Seeding BOB for key 204 is what puts Bob into CLM000004's nextauditor below.
        WorkflowServiceHelper.seedApprovers("204", List.of(BOB));
        ListView doing = billTab("tabdoing");
        assertEquals(List.of("CLM000006", "CLM000004", "CLM000002", "CLM000001"), billnos(doing));
        assertEquals(List.of("Best Parts", "Bob", "1"), List.of(row(doing, "CLM000004").getString("recpayer"),
                row(doing, "CLM000004").getString("nextauditor"), row(doing, "CLM000004").get("isconfireworkflow")));
        assertTrue(doing.state("label_status", "text").toString().length() > 0);
        doing.pullDownRefresh();
        // After the pull-down refresh, the parent page's tab caption carries the row count: here
        // 4, for the four bills above.
        assertTrue(((View) doing.getParentView()).state("tabdoing", "text").toString().endsWith("(4)"));
        actAs(BOB);
        ListView done = billTab("tabdone");
        // BOB's done tab shows the flex panel in place of the list.
        assertEquals(List.of(true, false), List.of(done.state("flexpanel", "visible"), done.state("billlistap", "visible")));
        assertTrue(done.state("imageap_search", "url") != null);
    }

    @Test
    void filterAndSearch() {
        ListView doing = billTab("tabdoing");
        Object allLabel = doing.state("label_status", "text");
        doing.search("Acme");
        assertEquals(List.of("CLM000002", "CLM000001"), billnos(doing));
        doing.cancelSearch();
        doing.click("flex_status_selected");
        View page = lastShown(doing);
        assertEquals("cas_claim_m_status_select", page.getFormShowParameter().getFormId());
        // The picker receives the status codes as one comma-joined string.
        assertEquals("A,B,C", page.getFormShowParameter().getCustomParam("statusfilter"));
        // Choosing a single status (code B, label sub) filters the list to that status and shows
        // its label.
        page.returnData(List.<String[]>of(new String[]{"B", "sub"}));
        assertEquals(List.of("CLM000004"), billnos(doing));
        assertEquals("sub", doing.state("label_status", "text"));
        doing.click("flex_status_selected");
        // Choosing all three statuses lists all four rows again and restores the starting label,
        // as if no status were chosen.
        lastShown(doing).returnData(List.of(new String[]{"A", "a"}, new String[]{"B", "b"}, new String[]{"C", "c"}));
        assertEquals(4, doing.rows().size());
        assertEquals(allLabel, doing.state("label_status", "text"));
    }

    @Test
    void submitAuditDelete() throws Exception {
        ListView doing = tab("tabdoing");
        select(doing, "CLM000002");
        doing.invokeOperation("submit");
        // Submit moves the bill from A to B and then opens the auto-audit dialog for it instead of
        // finishing.
        assertEquals("B", status(202));
        Map<?, ?> dialog = (Map<?, ?>) doing.state("custom_control_dialog", "data");
        assertEquals("202", dialog.get("id"));
        assertEquals(true, dialog.get("show"));
        // Confirming with ignore set audits the bill to C, opens a page for it and stores the
        // user's choice as the text "true".
        doing.customEvent("custom_control_dialog", "click", new ObjectMapper().writeValueAsString(Map.of("nodeKey", "btn_ok",
                "data", Map.of("billno", "CLM000002", "id", "202", "claimtype", "0", "ignore", true))));
        assertEquals("C", status(202));
        assertEquals("CLM000002", lastShown(doing).getFormShowParameter().getCustomParam("billno"));
        assertEquals("true", QueryServiceHelper.queryOne("cas_claim_autoaudittip", "ignoretip",
                new QFilter("userid", "=", ALICE).toArray()).getString("ignoretip"));

        select(doing, "CLM000004");
        doing.invokeOperation("audit");
        assertEquals("C", status(204));
        assertEquals("cas_result_m", lastShown(doing).getFormShowParameter().getFormId());
        assertEquals("CLM000004", lastShown(doing).getFormShowParameter().getCustomParam("billno"));

        // Two category records for notice 102, one for each user, are saved before the delete.
        saved("cas_claim_category", "userid", ALICE, "noticeid", 102L, "type", "2");
        saved("cas_claim_category", "userid", BOB, "noticeid", 102L, "type", "2");
        select(doing, "CLM000006");
        doing.invokeOperation("delete");
        assertNull(load("cas_claimbill", 206));
        assertEquals(List.of("CLM000004", "CLM000002", "CLM000001"), billnos(doing));
        // Each record is packed into one number as userid*1000+noticeid, so user 12 with notice
        // 102 gives 12102; this holds while notice ids stay below 1000. Of the two records seeded
        // for notice 102, only one remains.
        List<Long> left = QueryServiceHelper.query("cas_claim_category", "userid,noticeid", null).stream()
                .map(r -> r.getLong("userid") * 1000 + r.getLong("noticeid")).sorted().collect(Collectors.toList());
        assertEquals(List.of(11108L, 11109L, 12102L), left);
    }

    @Test
    void changeAndAdjust() {
        ListView doing = billTab("tabdoing");
        select(doing, "CLM000001");
        doing.invokeOperation("change");
        View bill = lastShown(doing);
        assertEquals("cas_claimbill_m", bill.getFormShowParameter().getFormId());
        DynamicObject change = load("cas_claimbill", (Long) bill.getModel().getDataEntity().getPkValue());
        assertEquals(List.of("2", "N003", "A"), List.of(change.getString("claimtype"), change.getString("claimno"),
                change.getString("billstatus")));
        assertEquals(1, change.getDynamicObjectCollection("entryentity").size());
        // A second change on the same bill pushes no new bill: it gives a tip and reopens the bill
        // already pushed.
        doing.invokeOperation("change");
        assertEquals("tip", doing.notifications().get(0).type());
        assertEquals(change.getPkValue(), lastShown(doing).getModel().getDataEntity().getPkValue());
        doing.invokeOperation("adjust");
        assertEquals("3", load("cas_claimbill", (Long) lastShown(doing).getModel().getDataEntity().getPkValue())
                .getString("claimtype"));
        select(doing, "CLM000002");
        int shown = doing.shown().size();
        // Adjust on CLM000002 is refused with a second notification and opens no page.
        doing.invokeOperation("adjust");
        assertEquals(2, doing.notifications().size());
        assertEquals(shown, doing.shown().size());
    }

    @Test
    void tabFiltersPerUser() {
        // ALICE's bill flagged multireceivingtype appears in none of the expected lists below, so
        // every tab leaves it out.
        saved("cas_claimbill", "billno", "CLM000008", "creator", ALICE, "multireceivingtype", true);
        WorkflowServiceHelper.seedRejected("202");
        Map<String, List<String>> alice = Map.of("tabdone", List.of("CLM000007", "CLM000003"), "tabrough", List.of("CLM000006", "CLM000002"),
                "tabrejected", List.of("CLM000006", "CLM000002"), "tabongoing", List.of("CLM000004"),
                "tabconfirmed", List.of("CLM000003"));
        // The tab name is the assertion message, so a failure names the tab that failed.
        alice.forEach((t, expected) -> assertEquals(expected, billnos(billTab(t)), t));
        actAs(BOB);
        Map<String, List<String>> bob = Map.of("tabrough", List.of("CLM000005"));
        // BOB sees only CLM000005, in the rough tab, and nothing in the other tabs.
        alice.keySet().forEach(t -> assertEquals(bob.getOrDefault(t, List.of()), billnos(billTab(t)), t));
    }

    private static List<String> quoted(String text) {
        List<String> parts = new ArrayList<>();
        // Each match keeps its quotes, in order: the text x "a" y "b" yields "a" and "b" with
        // their quotes.
        Matcher m = Pattern.compile("\"[^\"]*\"").matcher(text);
        while (m.find()) {
            parts.add(m.group());
        }
        return parts;
    }

    private String submitTip(ListView list, String billno) {
        int before = list.notifications().size();
        select(list, billno);
        list.invokeOperation("submit");
        // Only the first notification added by this submit counts; the result is null when the
        // submit added none.
        return list.notifications().size() > before ? list.notifications().get(before).text() : null;
    }

    @Test
    void listSubmitNamesMissingFields() {
        long bare = (Long) saved("cas_claimbill", "billno", "CLM000011", "creator", ALICE).getPkValue();
        saved("cas_claimbill", "billno", "CLM000012", "creator", ALICE, "bizdate", new Date(), "recpaytype", 41L);
        ListView doing = tab("tabdoing");
        List<String> all = quoted(submitTip(doing, "CLM000011"));
        // A bill with only billno and creator gets a tip naming four distinct quoted fields.
        assertEquals(4, Set.copyOf(all).size());
        // CLM000006 lacks the first two of those fields, and the bill with bizdate and recpaytype
        // set lacks the last two, so the tip lists fields in one fixed order.
        assertEquals(all.subList(0, 2), quoted(submitTip(doing, "CLM000006")));
        assertEquals(all.subList(2, 4), quoted(submitTip(doing, "CLM000012")));
        // A tip stops the submit, so both bills stay in A.
        assertEquals(List.of("A", "A"), List.of(status(206), status(bare)));
        // A complete bill submits without any tip and moves to B.
        assertNull(submitTip(doing, "CLM000002"));
        assertEquals("B", status(202));
    }

    @Test
    void nextApproverLabels() {
        WorkflowServiceHelper.seedApprovers("202", List.of(ALICE));
        WorkflowServiceHelper.seedApprovers("201", List.of(BOB, ALICE));
        WorkflowServiceHelper.seedApprovers("204", List.of(99L));
        ListView doing = billTab("tabdoing");
        assertEquals("Alice", row(doing, "CLM000002").getString("nextauditor"));
        String several = row(doing, "CLM000001").getString("nextauditor");
        // Two approvers give a label that starts with the first one, Bob, followed by more text.
        assertTrue(several.startsWith("Bob") && several.length() > 3);
        String pending = row(doing, "CLM000004").getString("nextauditor");
        String none = row(doing, "CLM000006").getString("nextauditor");
        // The seeded id 99 and a bill with no seeded approver both still get a label, and the two
        // labels differ.
        assertFalse(pending.isBlank() || none.isBlank());
        assertNotEquals(pending, none);
    }

    @Test
    void rejectedBillRecord() {
        // The records of another type and of another user must survive opening the rejected tab.
        saved("cas_claim_subscriptcache", "userid", ALICE, "lastestid", 1L, "type", "2");
        saved("cas_claim_subscriptcache", "userid", ALICE, "lastestid", 2L, "type", "1");
        saved("cas_claim_subscriptcache", "userid", BOB, "lastestid", 3L, "type", "2");
        DynamicObject bobs = load("cas_claimbill", 205);
        bobs.set("auditor", ALICE);
        bobs.set("rejectreason", "No");
        SaveServiceHelper.save(new DynamicObject[]{bobs});
        // Both 202 and 204 are marked rejected, yet only CLM000002 of those two appears in the
        // list below.
        WorkflowServiceHelper.seedRejected("202");
        WorkflowServiceHelper.seedRejected("204");
        assertEquals(List.of("CLM000006", "CLM000005", "CLM000002"), billnos(billTab("tabrejected")));
        // ALICE's type-2 records now hold one id for each bill in her rejected list, and the
        // seeded 1 is gone.
        assertEquals(List.of(202L, 205L, 206L), cache(ALICE, "2"));
        assertEquals(List.of(2L), cache(ALICE, "1"));
        assertEquals(List.of(3L), cache(BOB, "2"));
    }

    @Test
    void failedOperationsShowTheirMessages() {
        ListView doing = tab("tabdoing");
        select(doing, "CLM000002");
        doing.invokeOperation("audit");
        select(doing, "CLM000001");
        doing.invokeOperation("delete");
        // Each text is prefixed with its notification type and names the bill and the status that
        // refused the operation.
        assertEquals(List.of("error:CLM000002: audit is not allowed in status A.",
                "error:CLM000001: delete is not allowed in status C."), texts(doing));
    }
}
