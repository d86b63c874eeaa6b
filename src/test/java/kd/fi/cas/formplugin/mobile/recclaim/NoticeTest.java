/*
 * Tests the mobile notice bill form cas_claimannounce_m. It opens a notice by pk, either alone
 * through Host.open or by tapping a row of a notice tab. It invokes operations and checks model
 * values, control state, child forms opened, and stored claim bills, categories and grantees.
 * mixedNotice builds its own notice with five entry rows and three claim bills; the other tests
 * use seeded notices 101 to 105.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.form.Host;
import kd.bos.stub.form.ListView;
import kd.bos.stub.form.View;

/** The notice cas_claimannounce_m. */
class NoticeTest extends RecClaimTestBase {

    private static final String FORM = "cas_claimannounce_m";

    /**
     * Merged ticket notice N010 under appeal, rows: claim 100, voided claim 50, open appeal 70, open change 20,
     * handled appeal 40; Alice's audited open appeal bill, a handled one, an unaudited open one. Gives both pks.
     */
    static long[] mixedNotice() {
        // The notice is built as a merged ticket notice: claimstatus "4", mergestatus "2",
        // currency 1, tradetime 86,400,000 ms (one day after the epoch) and reamount 300.
        DynamicObject n = set(BusinessDataServiceHelper.newDynamicObject("cas_claimannounce"), "billno", "N010",
                "businesstype", "recticket", "claimstatus", "4", "mergestatus", "2", "currency", 1L,
                "oppunit", "Acme Trading", "tradetime", new Date(86_400_000L), "reamount", new BigDecimal(300));
        DynamicObjectCollection rows = n.getDynamicObjectCollection("entryentity");
        // Each row is [e_claimtype, e_receivableamt, e_billstatus, e_handlestatus]. For example,
        // {"0", 50, true, false} is the voided claim of 50.
        Object[][] data = {{"0", 100, false, false}, {"0", 50, true, false}, {"1", 70, false, false},
                {"2", 20, false, false}, {"1", 40, false, true}};
        for (Object[] r : data) {
            set(rows.addNew(), "e_claimtype", r[0], "e_receivableamt", new BigDecimal((int) r[1]),
                    "e_billstatus", r[2], "e_handlestatus", r[3]);
        }
        SaveServiceHelper.save(new DynamicObject[]{n});
        // The three bills share claimno N010 and creator Alice, so they belong to the notice built
        // above.
        saved("cas_claimbill", "billno", "CLM000011", "claimno", "N010", "claimtype", "1", "billstatus", "C", "handlestatus", "1", "creator", ALICE);
        saved("cas_claimbill", "billno", "CLM000012", "claimno", "N010", "claimtype", "2", "billstatus", "A", "creator", ALICE);
        DynamicObject open = saved("cas_claimbill", "billno", "CLM000010", "claimno", "N010", "claimtype", "1", "billstatus", "C", "creator", ALICE);
        // Returns the notice pk and the pk of CLM000010. Both come from the saves above, which
        // must have assigned Long keys.
        return new long[]{(Long) n.getPkValue(), (Long) open.getPkValue()};
    }

    /** The bill form opened as the platform would: from the parent (showForm) or alone. */
    static View open(View parent, String formId, long pk, String flag) {
        MobileBillShowParameter p = new MobileBillShowParameter();
        p.setFormId(formId);
        p.setPkId(pk);
        // The flag becomes a custom parameter with value "true" only when given; viewNotice passes
        // FROM_CLAIM_BILL this way.
        if (flag != null) {
            p.setCustomParam(flag, "true");
        }
        // With no parent the form opens at the top level; otherwise showForm runs and lastShown
        // returns the form just opened.
        if (parent == null) {
            return Host.open(p, null);
        }
        parent.showForm(p);
        return lastShown(parent);
    }

    static Object pkOf(View v) {
        return ((BillShowParameter) v.getFormShowParameter()).getPkId();
    }

    /**
     * Builds the selection the user picker returns, one ListSelectedRow per id, passed to
     * returnData.
     */
    static ListSelectedRowCollection users(long... ids) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        Arrays.stream(ids).forEach(id -> rows.add(new ListSelectedRow(id)));
        return rows;
    }

    /** The claimtypeid of each entryentity1 row of a notice, claimtype 1 rows only. */
    static List<Long> grantees(long noticeId) {
        return load("cas_claimannounce", noticeId).getDynamicObjectCollection("entryentity1").stream()
                .filter(r -> r.getLong("claimtype") == 1L).map(r -> r.getLong("claimtypeid")).collect(Collectors.toList());
    }

    /**
     * Only child views still open and of form cas_claimappeal_m count, so views closed by a
     * refresh drop out.
     */
    static List<View> embedded(View v) {
        return v.shown().stream().filter(s -> !s.isClosed()
                && "cas_claimappeal_m".equals(s.getFormShowParameter().getFormId())).collect(Collectors.toList());
    }

    private static View tap(ListView list, String billno) {
        // Taps by billno rather than index, so the billno must be on the list.
        return list.clickRow(billnos(list).indexOf(billno));
    }

    /**
     * The tests use claimtype "0" for claims and "1" for appeals.
     */
    private static DynamicObject[] bills(String claimno, String claimtype) {
        return BusinessDataServiceHelper.load("cas_claimbill", "id", new QFilter[]{new QFilter("claimno", "=", claimno),
                new QFilter("claimtype", "=", claimtype), new QFilter("creator", "=", ALICE)});
    }

    @Test
    void viewNotice() {
        View v = open(null, FORM, 103, RecClaimAnnounceMobBillPlugin.FROM_CLAIM_BILL);
        IDataModel m = v.getModel();
        // With the FROM_CLAIM_BILL flag the toolbar is hidden (false). Without it, on notice 105
        // below, its visible state is never set (null).
        assertEquals(false, v.state("mtoolbarap", "visible"));
        assertEquals("bd_customer", m.getValue("paymentbasetype"));
        assertEquals(31L, ((DynamicObject) m.getValue("recbasepayer")).getPkValue());
        assertEquals(true, m.getValue("claimme"));
        assertEquals(false, m.getValue("appealme"));
        assertEquals("¥300.00", v.state("entrysummary_money", "text"));
        View merged = open(null, FORM, 105, null);
        assertNull(merged.state("mtoolbarap", "visible"));
        assertEquals("Merged receipt amount", merged.state("reamount", "caption"));
        DynamicObjectCollection rows = merged.getModel().getEntryEntity("detailentryentity");
        // The merged notice lists its detail rows 100 and 200 in detailentryentity.
        assertEquals(List.of(100, 200), rows.stream().map(r -> r.getBigDecimal("e_reamount").intValue()).collect(Collectors.toList()));
        assertEquals("City Bank", rows.get(0).getString("e_opeanbank"));
    }

    @Test
    void showMoreOrLess() {
        View v = open(null, FORM, 101, null);
        // Each click toggles the extra panel and swaps the up and down arrows and the label text.
        v.click("panel_more_less");
        assertEquals(List.of(true, true, false), List.of(v.state("flexpanelap17", "visible"),
                v.state("vectorap_up", "visible"), v.state("vectorap_down", "visible")));
        Object more = v.state("label_more_less", "text");
        v.click("panel_more_less");
        assertEquals(List.of(false, false, true), List.of(v.state("flexpanelap17", "visible"),
                v.state("vectorap_up", "visible"), v.state("vectorap_down", "visible")));
        assertFalse(more.equals(v.state("label_more_less", "text")));
    }

    @Test
    void claimOrAppealFromNotice() {
        update("cas_claimannounce", 101, "oppbanknumber", "6228 0001");
        View v = open(null, FORM, 101, null);
        v.invokeOperation("claim");
        DynamicObject[] claims = bills("N001", "0");
        assertEquals(1, claims.length);
        // The pushed claim copies oppbanknumber from the notice and points sourceid at it.
        assertEquals(List.of("A", 101L, "6228 0001"), List.of(claims[0].getString("billstatus"), claims[0].getLong("sourceid"),
                claims[0].getString("oppbanknumber")));
        assertEquals(List.of("cas_claimbill_m", claims[0].getPkValue()), List.of(shownIds(v).get(0), pkOf(lastShown(v))));
        View partly = open(null, FORM, 103, null);
        partly.invokeOperation("appeal");
        DynamicObject[] appeals = bills("N003", "1");
        assertEquals(1, appeals.length);
        // A second appeal on N003 creates no new bill. It posts a tip and reopens the existing
        // appeal, so two bill forms show and the last has the first appeal's pk.
        partly.invokeOperation("appeal");
        assertEquals(1, bills("N003", "1").length);
        assertEquals(List.of("tip"), partly.notifications().stream().map(View.Notice::type).collect(Collectors.toList()));
        assertEquals(List.of("cas_claimbill_m", "cas_claimbill_m"), shownIds(partly));
        assertEquals(appeals[0].getPkValue(), pkOf(lastShown(partly)));
    }

    @Test
    void forwardThenIgnore() {
        // A type "2" category puts N001 on Alice's pending tab, which the tap below needs.
        saved("cas_claim_category", "userid", ALICE, "noticeid", 101L, "type", "2");
        ListView list = noticeTab("pending_page");
        View v = tap(list, "N001");
        v.invokeOperation("transpond");
        assertEquals("bos_moblisttabf7", lastShown(v).getFormShowParameter().getFormId());
        // Forwarding to Bob adds him as a grantee, closes the view with a success notice, and
        // reopens the notice with listType pending_page and a confirm.
        lastShown(v).returnData(users(BOB));
        assertEquals(List.of(BOB), grantees(101));
        assertTrue(v.isClosed());
        assertEquals("success", v.notifications().get(0).type());
        View again = lastShown(v);
        assertEquals(List.of(FORM, 101L, "pending_page"), List.of(again.getFormShowParameter().getFormId(),
                pkOf(again), again.getFormShowParameter().getCustomParam("listType")));
        assertEquals(1, again.confirms().size());
        // Yes leaves the reopened view open, and Cancel then closes it. Afterwards Alice's
        // category for 101 is "1" and N001 is gone from pending.
        again.answerConfirm(MessageBoxResult.Yes);
        assertFalse(again.isClosed());
        again.answerConfirm(MessageBoxResult.Cancel);
        assertTrue(again.isClosed());
        List<DynamicObject> categories = Arrays.asList(BusinessDataServiceHelper.load("cas_claim_category", "id",
                new QFilter[]{new QFilter("userid", "=", ALICE), new QFilter("noticeid", "=", 101L)}));
        assertEquals(List.of("1"), categories.stream().map(c -> c.getString("type")).collect(Collectors.toList()));
        assertFalse(billnos(list).contains("N001"));
    }

    @Test
    void cancelMergeFromNotice() {
        ListView list = noticeTab("undo_page");
        View v = tap(list, "MRG000001");
        v.invokeOperation("cancelmerge");
        View page = lastShown(v);
        // The cancel page gets the same pk, listType and unclaimamount from the bill form as from
        // the list's row menu.
        Map<String, Object> params = page.getFormShowParameter().getCustomParams();
        assertEquals(List.of("cas_claimannounce_cancelmerge_m", 105L, "undo_page"),
                List.of(page.getFormShowParameter().getFormId(), params.get("pk"), params.get("listType")));
        assertEquals(0, new BigDecimal(300).compareTo((BigDecimal) params.get("unclaimamount")));
        // Notice 105 is deleted before "success" is returned, so the list refresh shows MRG000001
        // gone.
        DeleteServiceHelper.delete("cas_claimannounce", new QFilter[]{new QFilter("id", "=", 105L)});
        page.returnData("success");
        assertFalse(billnos(list).contains("MRG000001"));
    }

    @Test
    void openClaimRecord() {
        View v = open(null, FORM, 103, null);
        // Tapping claim row 1 opens the detail form read-only, with entryeditindex set to the row
        // index.
        v.entryRowClick("entryentity", 1);
        View row = lastShown(v);
        assertEquals(List.of("cas_claimbill_detail_m", 1, OperationStatus.VIEW), List.of(row.getFormShowParameter().getFormId(),
                row.getFormShowParameter().getCustomParam("entryeditindex"), row.getFormShowParameter().getStatus()));
    }

    @Test
    void totalLeavesOutVoidedAndOpenAppealRows() {
        long[] pks = mixedNotice();
        View v = open(null, FORM, pks[0], null);
        IDataModel m = v.getModel();
        // The summary sums to 140 over the three rows still listed, out of the five rows built in
        // mixedNotice.
        assertEquals("¥140.00", v.state("entrysummary_money", "text"));
        assertEquals(3, m.getEntryRowCount("entryentity"));
        assertEquals(List.of(true, false), List.of(m.getValue("appealme"), m.getValue("claimme")));
        // With the shown values, registtime mirrors tradetime and drawername mirrors oppunit.
        assertEquals(m.getValue("tradetime"), m.getValue("registtime"));
        assertEquals("Acme Trading", m.getValue("drawername"));
        assertEquals(true, v.state("flex_panelap_appeal", "visible"));
        // Only the open appeal CLM000010 is embedded. After refresh there is still exactly one
        // open embedded view and the total is unchanged.
        assertEquals(List.of(pks[1]), embedded(v).stream().map(NoticeTest::pkOf).collect(Collectors.toList()));
        v.invokeOperation("refresh");
        assertEquals(1, embedded(v).size());
        assertEquals("¥140.00", v.state("entrysummary_money", "text"));
    }

    @Test
    void claimAndAppealChecks() {
        // Notice 104 refuses a claim and 101 refuses an appeal; each refusal posts one tip and
        // opens no form.
        for (String[] refused : new String[][]{{"104", "claim"}, {"101", "appeal"}}) {
            View v = open(null, FORM, Long.parseLong(refused[0]), null);
            v.invokeOperation(refused[1]);
            assertEquals(List.of("tip"), v.notifications().stream().map(View.Notice::type).collect(Collectors.toList()));
            assertTrue(v.shown().isEmpty());
        }
        // As Bob, a claim on N003 creates a bill under Bob's name and posts nothing, unlike
        // Alice's claim on 103 in the list tests.
        actAs(BOB);
        View v = open(null, FORM, 103, null);
        v.invokeOperation("claim");
        DynamicObject[] bobs = BusinessDataServiceHelper.load("cas_claimbill", "id", new QFilter[]{
                new QFilter("claimno", "=", "N003"), new QFilter("creator", "=", BOB)});
        assertEquals(1, bobs.length);
        assertEquals(bobs[0].getPkValue(), pkOf(lastShown(v)));
        assertTrue(v.notifications().isEmpty());
    }

    @Test
    void cancelMergeChecks() {
        // A claimed amount of 10 on merged notice 105 blocks its cancel, and N001 is refused
        // because it is not merged; both give a tip only.
        update("cas_claimannounce", 105, "claimedamount", BigDecimal.TEN);
        for (String billno : new String[]{"MRG000001", "N001"}) {
            View v = tap(noticeTab("undo_page"), billno);
            v.invokeOperation("cancelmerge");
            assertEquals("tip", v.notifications().get(0).type());
            assertTrue(v.shown().isEmpty());
        }
    }
}
