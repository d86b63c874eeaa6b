/*
 * Checks the claim center notice page and its operations: accounting, rejecting claims,
 * forwarding, cancelling accounting and opening a claim row. The helpers that open a notice inside
 * a host page, list embedded pages and read grantees come from NoticeTest, so both suites open
 * notices the same way. Each test acts on a seeded notice. It then asserts the page model, the
 * pages shown, confirms and notifications, or stored records reloaded after the action.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import static kd.fi.cas.formplugin.mobile.recclaim.NoticeTest.embedded;
import static kd.fi.cas.formplugin.mobile.recclaim.NoticeTest.grantees;
import static kd.fi.cas.formplugin.mobile.recclaim.NoticeTest.open;
import static kd.fi.cas.formplugin.mobile.recclaim.NoticeTest.users;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.MessageBoxResult;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.form.Host;
import kd.bos.stub.form.View;

/** The claim center cas_claimcenterbill_m. */
class ClaimCenterTest extends RecClaimTestBase {

    private static final String FORM = "cas_claimcenterbill_m";

    /** The notice opened from the claim center tab page. */
    private static View center(long pk) {
        // Hosts the notice in the claim center tab page, the same page that accounting later
        // returns to.
        return open(Host.open("cas_claimcenter_tab_m"), FORM, pk, null);
    }

    @Test
    void viewInClaimCenter() {
        // mixedNotice gives the key of a notice and of a second notice that is expected embedded
        // in it; the page shows three rows, registtime equal to tradetime, and no detail entry.
        long[] pks = NoticeTest.mixedNotice();
        View v = center(pks[0]);
        IDataModel m = v.getModel();
        assertEquals("¥140.00", v.state("entrysummary_money", "text"));
        assertEquals(3, m.getEntryRowCount("entryentity"));
        assertEquals(List.of(m.getValue("tradetime"), "Acme Trading"), List.of(m.getValue("registtime"), m.getValue("drawername")));
        assertEquals(List.of(pks[1]), embedded(v).stream().map(NoticeTest::pkOf).toList());
        assertEquals(false, v.state("detailentry", "visible"));
        // Notice 103 carries base payer 31 and a 300 summary, and notice 105 has two detail rows.
        View payer = center(103);
        assertEquals(31L, ((DynamicObject) payer.getModel().getValue("recbasepayer")).getPkValue());
        assertEquals("¥300.00", payer.state("entrysummary_money", "text"));
        assertEquals(2, center(105).getModel().getEntryRowCount("detailentryentity"));
    }

    @Test
    void claimIntoAccount() {
        View v = center(103);
        // Accounting notice 103 first asks for confirmation and shows nothing; answering Yes opens
        // the tab page on the unconfirmed list.
        v.invokeOperation("beforeaccount");
        assertEquals(1, v.confirms().size());
        assertTrue(v.shown().isEmpty());
        v.answerConfirm(MessageBoxResult.Yes);
        View list = lastShown(v);
        assertEquals(List.of("cas_claimcenter_tab_m", "unconfirm_page"),
                List.of(list.getFormShowParameter().getFormId(), list.getFormShowParameter().getCustomParam("listType")));
    }

    @Test
    void rejectClaims() throws Exception {
        View v = center(103);
        // Rejecting opens a page that carries the audited claims as JSON in rejectData, here only
        // bill 201 for 300; returning ids and a reason applies the rejection.
        v.invokeOperation("rejectclaim");
        View page = lastShown(v);
        assertEquals("cas_rejectclaim_m", page.getFormShowParameter().getFormId());
        List<Map<?, ?>> rows = new ObjectMapper().readValue((String) page.getFormShowParameter().getCustomParam("rejectData"), List.class);
        assertEquals(List.of(List.of(201, "CLM000001", "Alice", 300)), rows.stream()
                .map(r -> List.of(r.get("id"), r.get("billno"), r.get("claimant"), r.get("amount"))).toList());
        page.returnData(new HashMap<>(Map.of("ids", List.of(201L), "rejectreason", "Wrong amount")));
        // Bill 201 returns to A with the reason stored, and the notice reloads as unclaimed:
        // status 0, claimed 0, unclaimed 800, with only row CLM000009 left.
        DynamicObject bill = load("cas_claimbill", 201);
        assertEquals(List.of("A", "Wrong amount"), List.of(bill.getString("billstatus"), bill.getString("rejectreason")));
        assertEquals("success", v.notifications().get(0).type());
        IDataModel m = v.getModel();
        assertEquals(List.of("0", 0, 800), List.of(m.getValue("claimstatus"),
                ((BigDecimal) m.getValue("claimedamount")).intValue(), ((BigDecimal) m.getValue("unclaimamount")).intValue()));
        assertEquals(List.of("CLM000009"), m.getEntryEntity("entryentity").stream().map(r -> r.getString("e_claimbillno")).toList());
    }

    @Test
    void rejectingOneOfTwoClaimsLeavesThePartClaimed() {
        // Adds a second claim row of 100 to notice 103, bringing claimed and unclaimed to 400
        // each, and audits bill 204 so that it can be rejected.
        DynamicObject notice = load("cas_claimannounce", 103);
        set(notice.getDynamicObjectCollection("entryentity").addNew(), "e_claimtype", "0",
                "e_receivableamt", new BigDecimal(100), "e_claimbillno", "CLM000004");
        SaveServiceHelper.save(new DynamicObject[]{set(notice, "claimedamount", new BigDecimal(400),
                "unclaimamount", new BigDecimal(400))});
        update("cas_claimbill", 204, "billstatus", "C");
        View v = center(103);
        v.invokeOperation("rejectclaim");
        // Rejecting 204 moves its 100 back: claimed is 400 - 100 = 300, unclaimed is 400 + 100 =
        // 500, and the status is 1, while bill 201 stays at C.
        lastShown(v).returnData(new HashMap<>(Map.of("ids", List.of(204L), "rejectreason", "Twice")));
        IDataModel m = v.getModel();
        assertEquals(List.of("1", 300, 500), List.of(m.getValue("claimstatus"),
                ((BigDecimal) m.getValue("claimedamount")).intValue(), ((BigDecimal) m.getValue("unclaimamount")).intValue()));
        assertEquals("C", load("cas_claimbill", 201).getString("billstatus"));
    }

    @Test
    void forwardFromClaimCenter() {
        View v = center(103);
        // Forwarding opens the user picker; returning two users grants both on notice 103, closes
        // the page and posts a success notice.
        v.invokeOperation("transpond");
        assertEquals("bos_moblisttabf7", lastShown(v).getFormShowParameter().getFormId());
        lastShown(v).returnData(users(ALICE, BOB));
        assertEquals(List.of(ALICE, BOB), grantees(103));
        assertTrue(v.isClosed());
        assertEquals("success", v.notifications().get(0).type());
    }

    @Test
    void cancelAccountedClaim() {
        View v = center(104);
        // The stored status is changed after the page has opened; after cancelaccount the model
        // reads 1.
        update("cas_claimannounce", 104, "claimstatus", "1");
        v.invokeOperation("cancelaccount");
        assertEquals("1", v.getModel().getValue("claimstatus"));
    }

    @Test
    void openClaimRecord() {
        View v = center(103);
        v.entryRowClick("entryentity", 0);
        View row = lastShown(v);
        assertEquals(List.of("cas_claimbill_detail_m", 0),
                List.of(row.getFormShowParameter().getFormId(), row.getFormShowParameter().getCustomParam("entryeditindex")));
    }

    @Test
    void accountChecks() {
        // Notice 101 only gets a tip. For notice 103 the confirm is answered Cancel, and nothing
        // opens. Notice 104 goes straight to the tab page without asking.
        View tip = center(101);
        tip.invokeOperation("beforeaccount");
        assertEquals(List.of("tip"), tip.notifications().stream().map(View.Notice::type).toList());
        assertTrue(tip.confirms().isEmpty() && tip.shown().isEmpty());
        View cancel = center(103);
        cancel.invokeOperation("beforeaccount");
        cancel.answerConfirm(MessageBoxResult.Cancel);
        assertTrue(cancel.shown().isEmpty());
        View direct = center(104);
        direct.invokeOperation("beforeaccount");
        assertTrue(direct.confirms().isEmpty());
        assertEquals(List.of("cas_claimcenter_tab_m"), shownIds(direct));
    }

    @Test
    void rejectWithoutAuditedClaims() {
        View v = center(101);
        // Rejecting on notice 101 posts only a tip and opens no page.
        v.invokeOperation("rejectclaim");
        assertTrue(v.shown().isEmpty());
        assertEquals(List.of("tip"), v.notifications().stream().map(View.Notice::type).toList());
    }
}
