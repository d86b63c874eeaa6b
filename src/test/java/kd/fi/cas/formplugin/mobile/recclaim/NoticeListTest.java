/*
 * Tests the mobile notice list. Each test opens the list in one of two ways: as a tab under the
 * cas_claimnotice_m container, or alone with a listType parameter. It then drives clicks, row-menu
 * events, searches and data returned from child pages. It checks the rows shown (through billnos),
 * control state, notifications, the parent's tab captions, and stored cas_claim_category and
 * notice records. Seeded data comes from RecClaimTestBase, and the tests expect notice id 101 to
 * be billno N001 and 105 to be MRG000001.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.form.Host;
import kd.bos.stub.form.ListView;
import kd.bos.stub.form.View;

/** The notice list cas_claimanno_moblist. */
class NoticeListTest extends RecClaimTestBase {

    /**
     * Form id shared by tab and list, so both ways of opening reach the same list form with a
     * different listType.
     */
    private static final String LIST = "cas_claimanno_moblist";
    private static final String NOTICE = "cas_claimannounce";
    private static final String MENU = "custom_control_menu_more";

    /**
     * Opening under a parent lets a test read the parent's tab captions, such as the "(4)" count
     * suffix, next to the tab's own rows.
     */
    private static ListView tab(View parent, String listType) {
        return (ListView) openUnder(parent, LIST, listType);
    }

    /**
     * Opens the list with no parent, passing listType as a custom parameter. The tests use this
     * for "all" and "other", which have no tab.
     */
    private static ListView list(String listType) {
        return (ListView) Host.open(LIST, null, Map.of("listType", listType));
    }

    /**
     * A listType ending in "_page" is a tab and goes through noticeTab; any other goes through
     * list. For example, rows("ignore_page") uses the tab and rows("all") the standalone list.
     */
    private static List<String> rows(String listType) {
        return billnos(listType.endsWith("_page") ? noticeTab(listType) : list(listType));
    }

    /**
     * Sends the payload the more-menu control posts on a click. For example, menu(undo,
     * "menu_item_hold_on", "N001") sends {"nodeKey":"menu_item_hold_on","targetId":"N001"}, so the
     * target row is named by billno, not by index.
     */
    private static void menu(ListView v, String node, String billno) {
        v.customEvent(MENU, "click", "{\"nodeKey\":\"" + node + "\",\"targetId\":\"" + billno + "\"}");
    }

    private static Object text(View v, String key) {
        return v.state(key, "text");
    }

    /**
     * Reads the newest notification, so the view must have posted at least one; on an empty list
     * get(-1) throws IndexOutOfBoundsException.
     */
    private static String lastType(View v) {
        return v.notifications().get(v.notifications().size() - 1).type();
    }

    /**
     * Casts to BillShowParameter, so only views opened as bill forms may be passed.
     */
    private static Object pk(View v) {
        return ((BillShowParameter) v.getFormShowParameter()).getPkId();
    }

    private static Object param(View v, String key) {
        return v.getFormShowParameter().getCustomParam(key);
    }

    /** Alice's category types of the notice. */
    private static List<String> categories(long noticeId) {
        // Filters on ALICE and the notice id. An empty result means Alice has no category row. In
        // these tests "1" follows an ignore and "2" a hold-on.
        return QueryServiceHelper.query("cas_claim_category", "type", new QFilter[]{new QFilter("userid", "=", ALICE),
                new QFilter("noticeid", "=", noticeId)}).stream().map(r -> r.getString("type")).collect(Collectors.toList());
    }

    /**
     * Builds the value the status-select page returns, pairs of [code, "s" + code]. For example,
     * statuses("0", "1") gives [["0","s0"],["1","s1"]], and the second element is what
     * label_status is expected to show.
     */
    private static List<String[]> statuses(String... codes) {
        return Arrays.stream(codes).map(c -> new String[]{c, "s" + c}).collect(Collectors.toList());
    }

    @Test
    void browseNoticesOnATab() {
        // Alice's claimtype "1" bill in status B for N001 is why the fourth row, N001, carries
        // appealme true.
        saved("cas_claimbill", "claimno", "N001", "claimtype", "1", "billstatus", "B", "creator", ALICE);
        View parent = Host.open("cas_claimnotice_m");
        ListView undo = tab(parent, "undo_page");
        // The undo tab's pagetype is "6"; the pending and ignore tabs report "7" and "8" in
        // noticeFiltersPerTabAndUser.
        assertEquals("6", undo.getModel().getValue("pagetype"));
        assertEquals(List.of("MRG000001", "N003", "N002", "N001"), billnos(undo));
        List<DynamicObject> r = undo.rows();
        assertEquals(List.of(false, true, false, false), r.stream().map(o -> o.getBoolean("claimme")).collect(Collectors.toList()));
        assertEquals(List.of(false, false, false, true), r.stream().map(o -> o.getBoolean("appealme")).collect(Collectors.toList()));
        assertEquals(List.of(true, false), List.of(undo.state("flexpanelapoperator", "visible"), undo.state("flexpanelap9", "visible")));
        // The tab caption count matches the four rows listed above.
        assertTrue(text(parent, "undo_page").toString().endsWith("(4)"));
    }

    @Test
    void filterByClaimStatus() {
        ListView undo = noticeTab("undo_page");
        // The first open of the status picker receives "0,1,2"; after "1" is chosen, reopening
        // passes just "1", so the picker is seeded from the current selection.
        undo.click("flex_status_selected");
        View page = lastShown(undo);
        assertEquals("cas_claim_m_status_select", page.getFormShowParameter().getFormId());
        assertEquals("0,1,2", param(page, "statusfilter"));
        assertEquals(NOTICE, param(page, "entityid"));
        page.returnData(statuses("1"));
        assertEquals(List.of("N003"), billnos(undo));
        undo.click("flex_status_selected");
        assertEquals("1", param(lastShown(undo), "statusfilter"));
        lastShown(undo).returnData(statuses("2"));
        // Choosing status "2" leaves no rows, and the empty-result image replaces the list.
        assertEquals(List.of(), billnos(undo));
        assertEquals("/images/mobile/emotion/skrl_ssbd_224_128.png", undo.state("imageap_search", "url"));
    }

    @Test
    void searchThenIgnoreAll() {
        ListView undo = noticeTab("undo_page");
        // The search "N00" drops MRG000001, so ignore-all afterwards covers only notices 101 to
        // 103 and leaves 105 without a category.
        undo.search("N00");
        assertEquals(List.of("N003", "N002", "N001"), billnos(undo));
        undo.click("btn_ignor_all");
        // Cancel writes nothing, checked by the empty category list just below.
        undo.answerConfirm(MessageBoxResult.Cancel);
        assertEquals(List.of(), categories(101));
        undo.click("btn_ignor_all");
        // Confirms accumulate on the view, so the second click makes the count 2 rather than 1.
        assertEquals(2, undo.confirms().size());
        undo.answerConfirm(MessageBoxResult.Yes);
        for (long id : new long[]{101, 102, 103}) {
            assertEquals(List.of("1"), categories(id));
        }
        assertEquals(List.of(), categories(105));
        assertEquals("success", lastType(undo));
        // The ignore tab then holds the seeded N009 plus the three notices ignored here, newest
        // billno first.
        assertEquals(List.of("N009", "N003", "N002", "N001"), rows("ignore_page"));
    }

    @Test
    void rowMenu() {
        View parent = Host.open("cas_claimnotice_m");
        ListView undo = tab(parent, "undo_page");
        ListView pending = tab(parent, "pending_page");
        ListView ignore = tab(parent, "ignore_page");
        // The menu data type differs per tab: 5 for undo, 1 for pending, 6 for ignore.
        assertEquals(5, ((Map<?, ?>) undo.state(MENU, "data")).get("type"));
        assertEquals(1, ((Map<?, ?>) pending.state(MENU, "data")).get("type"));
        assertEquals(6, ((Map<?, ?>) ignore.state(MENU, "data")).get("type"));
        menu(undo, "menu_item_hold_on", "N001");
        assertEquals(List.of("2"), categories(101));
        assertFalse(billnos(undo).contains("N001"));
        // The pending tab was opened before the hold-on, so it needs a pull-down refresh before
        // N001 shows there.
        pending.pullDownRefresh();
        assertEquals(List.of("N008", "N001"), billnos(pending));
        assertTrue(text(parent, "pending_page").toString().endsWith("(2)"));
        menu(pending, "menu_item_ignore", "N001");
        assertEquals(List.of("1"), categories(101));
        assertEquals(List.of("N008"), billnos(pending));
        ignore.pullDownRefresh();
        menu(ignore, "menu_item_cancel_ignore", "N001");
        // Cancelling the ignore deletes Alice's category row rather than setting another type, so
        // N001 leaves the ignore tab.
        assertEquals(List.of(), categories(101));
        assertEquals(List.of("N009"), billnos(ignore));
        for (ListView v : List.of(undo, pending, ignore)) {
            assertEquals("success", lastType(v));
        }
    }

    @Test
    void mergeNotices() {
        ListView undo = noticeTab("undo_page");
        undo.click("btn_combined");
        // Combined mode swaps the claim button for the card selector; row clicks then select rows
        // instead of opening a form, hence the null below.
        assertEquals(true, undo.state("cardselectorap", "visible"));
        assertEquals(false, undo.state("claim", "visible"));
        // Rows 2 and 3 are N002 and N001, ids 102 and 101, giving the selection count "2".
        assertNull(undo.clickRow(2));
        undo.clickRow(3);
        assertEquals("2", text(undo, "label_combined_sel_count"));
        undo.click("btn_combined_submit");
        assertEquals(1, undo.confirms().size());
        // Before the confirm is answered, the merge has not touched the children.
        assertEquals("0", load(NOTICE, 101).getString("mergestatus"));
        undo.answerConfirm(MessageBoxResult.Yes);
        View merged = lastShown(undo);
        assertEquals("cas_claimannounce_m", merged.getFormShowParameter().getFormId());
        assertEquals("MRG000002", merged.getFormShowParameter().getCaption());
        // The new merged notice is MRG000002, and each child gets mergestatus "1" with
        // mergeparentid set to its pk.
        long pk = (Long) pk(merged);
        assertEquals(0, new BigDecimal(1500).compareTo(load(NOTICE, pk).getBigDecimal("reamount")));
        for (long id : new long[]{101, 102}) {
            assertEquals("1", load(NOTICE, id).getString("mergestatus"));
            assertEquals(pk, load(NOTICE, id).getLong("mergeparentid"));
        }
        // The merged children leave the undo list, and combined mode ends after a successful
        // merge.
        assertEquals(List.of("MRG000002", "MRG000001", "N003"), billnos(undo));
        assertEquals(false, undo.state("cardselectorap", "visible"));
        assertEquals(true, undo.state("claim", "visible"));
    }

    @Test
    void cancelMerge() {
        ListView undo = noticeTab("undo_page");
        // The cancel page receives the merged notice's pk, the tab's listType and its unclaimed
        // amount of 300.
        menu(undo, "menu_item_cancel_merge", "MRG000001");
        View page = lastShown(undo);
        assertEquals("cas_claimannounce_cancelmerge_m", page.getFormShowParameter().getFormId());
        assertEquals(105L, param(page, "pk"));
        assertEquals("undo_page", param(page, "listType"));
        assertEquals(0, new BigDecimal(300).compareTo((BigDecimal) param(page, "unclaimamount")));
        // Returning null counts as backing out: no notification and no list change.
        page.returnData(null);
        assertTrue(undo.notifications().isEmpty());
        // Selecting the row and clicking the cancelmerge button reaches the same page as the row
        // menu.
        undo.selectRows(0);
        undo.click("cancelmerge");
        assertEquals(105L, param(lastShown(undo), "pk"));
        // Notice 105 is deleted before "success" is returned, so the refresh afterwards shows
        // MRG000001 gone and posts a success notification.
        DeleteServiceHelper.delete(NOTICE, new QFilter[]{new QFilter("id", "=", 105L)});
        lastShown(undo).returnData("success");
        assertEquals(List.of("N003", "N002", "N001"), billnos(undo));
        assertEquals("success", lastType(undo));
    }

    @Test
    void claimFromList() {
        ListView undo = noticeTab("undo_page");
        // Row 1 is N003. Claiming it opens the existing bill 202 and posts a tip instead of
        // creating a bill, and invokeOperation returns null.
        undo.selectRows(1);
        assertNull(undo.invokeOperation("claim"));
        assertEquals("cas_claimbill_m", lastShown(undo).getFormShowParameter().getFormId());
        assertEquals(202L, pk(lastShown(undo)));
        assertEquals("tip", lastType(undo));
        int shown = undo.shown().size();
        undo.selectRows(3);
        // Appeal on row 3, N001, opens nothing and only adds a notification, taking the count to
        // 2.
        undo.invokeOperation("appeal");
        assertEquals(shown, undo.shown().size());
        assertEquals(2, undo.notifications().size());
        undo.selectRows(3);
        // Claiming N001 pushes a new claim bill: claimtype "0", status "A", sourceid 101 and
        // creator Alice, with no further notification.
        undo.invokeOperation("claim");
        View bill = lastShown(undo);
        assertEquals("cas_claimbill_m", bill.getFormShowParameter().getFormId());
        DynamicObject pushed = load("cas_claimbill", (Long) pk(bill));
        assertEquals("N001", pushed.getString("claimno"));
        assertEquals(101L, pushed.getLong("sourceid"));
        assertEquals("0", pushed.getString("claimtype"));
        assertEquals("A", pushed.getString("billstatus"));
        assertEquals(ALICE, pushed.getDynamicObject("creator").getPkValue());
        assertEquals(2, undo.notifications().size());
    }

    @Test
    void noticeFiltersPerTabAndUser() {
        assertEquals(List.of("N008"), rows("pending_page"));
        assertEquals(List.of("N009"), rows("ignore_page"));
        // For Alice, N004 is in "all" but not in "other".
        assertEquals(List.of("N009", "N008", "MRG000001", "N004", "N003", "N002", "N001"), rows("all"));
        assertEquals(List.of("N009", "N008", "MRG000001", "N003", "N002", "N001"), rows("other"));
        for (long id : new long[]{101, 103}) {
            DynamicObject n = load(NOTICE, id);
            // Each added entryentity1 row with claimtype 1 and claimtypeid BOB grants Bob notices
            // 101 and 103.
            DynamicObject claimer = n.getDynamicObjectCollection("entryentity1").addNew();
            claimer.set("claimtype", 1L);
            claimer.set("claimtypeid", BOB);
            SaveServiceHelper.save(new DynamicObject[]{n});
        }
        actAs(BOB);
        View parent = Host.open("cas_claimnotice_m");
        // As Bob, the undo tab lists everything in "all" except N004, so his count is 6.
        assertEquals(List.of("N009", "N008", "MRG000001", "N003", "N002", "N001"), billnos(tab(parent, "undo_page")));
        assertTrue(text(parent, "undo_page").toString().endsWith("(6)"));
        assertEquals(List.of("N009", "N008", "MRG000001", "N004", "N003", "N002", "N001"), rows("all"));
        ListView pending = tab(parent, "pending_page");
        ListView ignore = tab(parent, "ignore_page");
        assertEquals(List.of(), billnos(pending));
        assertEquals(List.of(), billnos(ignore));
        assertEquals(List.of("7", "8"), List.of(pending.getModel().getValue("pagetype"), ignore.getModel().getValue("pagetype")));
        // An empty tab shows flexpanelap9 and hides the operator panel and ignore-all. Pending and
        // ignore show different non-empty tips.
        assertEquals(List.of(true, false, false), List.of(pending.state("flexpanelap9", "visible"),
                pending.state("flexpanelapoperator", "visible"), pending.state("btn_ignor_all", "visible")));
        assertEquals("/images/mobile/emotion/cwy_zwsj_512_320.png", pending.state("imageap_search", "url"));
        Object pendingTip = text(pending, "labelap_search");
        assertTrue(pendingTip.toString().length() > 0 && !pendingTip.equals(text(ignore, "labelap_search")));
        assertTrue(text(parent, "pending_page").toString().endsWith("(0)"));
    }

    @Test
    void statusLabelFollowsTheSelection() {
        Object two = text(list("other"), "label_status");
        Object six = text(list("all"), "label_status");
        ListView undo = noticeTab("undo_page");
        String three = text(undo, "label_status").toString();
        // The default undo label extends the "other" label, while the "all" label has a different
        // start.
        assertTrue(three.startsWith(two.toString()) && three.length() > two.toString().length());
        assertFalse(six.toString().startsWith(two.toString()));
        undo.click("flex_status_selected");
        lastShown(undo).returnData(statuses("0"));
        assertEquals("s0", text(undo, "label_status"));
        undo.click("flex_status_selected");
        lastShown(undo).returnData(statuses("0", "1"));
        String joined = text(undo, "label_status").toString();
        // Two names are joined with one character, for example "s0" + one separator + "s1" giving
        // length 5.
        assertTrue(joined.startsWith("s0") && joined.endsWith("s1") && joined.length() == 5);
        undo.click("flex_status_selected");
        lastShown(undo).returnData(statuses("0", "1", "2", "3", "4", "5"));
        // Choosing all six codes shows the same label as the "all" list and stores "0,1,2,3,4,5"
        // in the page cache.
        assertEquals(six, text(undo, "label_status"));
        assertEquals("0,1,2,3,4,5", undo.getPageCache().get("pageCache_announceStatusFilter"));
    }

    @Test
    void harmlessMistakesLeaveNoticesAlone() {
        ListView undo = noticeTab("undo_page");
        undo.click("btn_combined");
        undo.clickRow(3);
        // Submitting with one selected row is refused with an error. No confirm appears, the
        // selection clears, and combined mode stays open.
        undo.click("btn_combined_submit");
        assertEquals("error", lastType(undo));
        assertTrue(undo.confirms().isEmpty());
        assertEquals("0", text(undo, "label_combined_sel_count"));
        assertTrue(undo.getSelectedRows().isEmpty());
        assertEquals(true, undo.state("cardselectorap", "visible"));
        assertEquals("0", load(NOTICE, 101).getString("mergestatus"));
        undo.click("btn_combined_cancel");
        assertEquals(false, undo.state("cardselectorap", "visible"));
        undo.selectRows(3);
        // N001 is not merged, so cancelmerge only posts a tip and opens no form.
        undo.click("cancelmerge");
        assertEquals("tip", lastType(undo));
        assertTrue(undo.shown().isEmpty());
        assertEquals("0", load(NOTICE, 101).getString("mergestatus"));
    }
}
