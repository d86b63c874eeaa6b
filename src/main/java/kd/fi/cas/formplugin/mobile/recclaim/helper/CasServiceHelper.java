/*
 * Carries out the checks and data changes behind the claim actions by loading notices and claim
 * bills and returning InvokeResult values. Each before* method only reads records. It fails with a
 * localized message when the record is gone or its status rules out the action. The notice and
 * bill checks end in checkUnsubmitted, which also reports the user's saved draft.
 * mergeClaimAnnounceBill, transpond and rejectClaim write records, saving the new or parent record
 * and the related ones in separate save calls. The current user is read from the request context
 * on each call.
 */
package kd.fi.cas.formplugin.mobile.recclaim.helper;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.enums.BillStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimTypeEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.MergeStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.result.InvokeResult;

/**
 * Checks and services of the claim actions, computed from the records of notices and claim bills.
 */
public class CasServiceHelper {

    private static final String NOTICE = "cas_claimannounce";
    private static final String CLAIM_BILL = "cas_claimbill";
    private static final String PROJECT = "fi-cas-mobile";
    private static final String MERGE_PREFIX = "MRG";
    /**
     * Header fields the merged notice copies from the first source notice; MERGE_FIELDS adds ids,
     * statuses, amounts and claimer rows to them as the load list for merging.
     */
    private static final String[] MERGED_FIELDS = {"businesstype", "currency", "org", "accountbank", "bank", "tradetime",
            "registtime", "paymenttype", "paymentbasetype", "recbasepayer", "recpayer", "oppunit", "drawername", "draftbilltype"};
    private static final String MERGE_FIELDS = "id,billno,claimstatus,mergestatus,mergeparentid,reamount,unclaimamount,"
            + "entryentity1.claimtype,entryentity1.claimtypeid," + String.join(",", MERGED_FIELDS);

    /**
     * A claim is allowed on an unclaimed or partly claimed notice, and only when the user has no
     * saved claim-type draft for it.
     */
    public static InvokeResult beforeClaim(Object noticeId) {
        return beforeNoticeAction(noticeId, ClaimTypeEnum.CLAIM,
                ClaimStatusEnum.UNCLAIM, ClaimStatusEnum.PARTCLAIM);
    }

    /**
     * An appeal needs a notice with part or all of its amount claimed, or confirmed.
     */
    public static InvokeResult beforeAppeal(Object noticeId) {
        return beforeNoticeAction(noticeId, ClaimTypeEnum.APPEAL,
                ClaimStatusEnum.PARTCLAIM, ClaimStatusEnum.CLAIMED, ClaimStatusEnum.CONFIRMED);
    }

    /**
     * Change and adjust both need an audited bill; the draft check uses the bill's claimno, the
     * bill number of its notice.
     */
    public static InvokeResult beforeChangeClaimBill(Object billId) {
        return beforeBillAction(billId, ClaimTypeEnum.CHANGE);
    }

    public static InvokeResult beforeAdjust(Object billId) {
        return beforeBillAction(billId, ClaimTypeEnum.ADJUST);
    }

    public static InvokeResult beforeCancelMerge(Object noticeId) {
        DynamicObject notice = load(NOTICE, noticeId);
        if (notice == null) {
            return notFound();
        }
        // Only a notice made by a merge (ALMARGE) can have its merge cancelled.
        if (!MergeStatusEnum.ALMARGE.getValue().equals(notice.getString("mergestatus"))) {
            return InvokeResult.fail(ResManager.loadKDString("The notice is not a merged notice.", "CasServiceHelper_0", PROJECT));
        }
        // Both the status and claimedamount must show nothing claimed; signum() != 0 also refuses
        // a negative claimed amount.
        if (!ClaimStatusEnum.UNCLAIM.getValue().equals(notice.getString("claimstatus"))
                || notice.getBigDecimal("claimedamount").signum() != 0) {
            return InvokeResult.fail(ResManager.loadKDString("The merged notice has claims; its merge can't be cancelled.", "CasServiceHelper_1", PROJECT));
        }
        Map<String, Object> values = new HashMap<>();
        for (String field : new String[]{"id", "billno", "claimstatus", "reamount", "claimedamount", "unclaimamount"}) {
            values.put(field, notice.get(field));
        }
        // On success the caller gets the notice's id, number, status and three amounts under
        // claimCenterBill.
        return InvokeResult.success().put("claimCenterBill", values);
    }

    /**
     * Saves a new merged notice over the given unclaimed, unmerged notices and marks them merged into it.
     */
    public static InvokeResult mergeClaimAnnounceBill(Object[] ids, boolean isNotConfirm) {
        // All ids load in one query, and a count mismatch means some id has no record; duplicate
        // ids also make the counts differ and return not found. At least one id is expected, since
        // the first notice is read next.
        DynamicObject[] notices = BusinessDataServiceHelper.load(NOTICE, MERGE_FIELDS, new QFilter[]{new QFilter("id", "in", ids)});
        if (notices.length != ids.length) {
            return notFound();
        }
        // The first notice is the reference for the currency, business type and bank account
        // checks, and it supplies the copied header fields.
        DynamicObject first = notices[0];
        boolean sameDate = true;
        // Every notice must be unclaimed, unmerged and match the first notice; the first mismatch
        // returns at once, before anything is saved.
        for (DynamicObject notice : notices) {
            if (!ClaimStatusEnum.UNCLAIM.getValue().equals(notice.getString("claimstatus"))
                    || !MergeStatusEnum.NOMARGE.getValue().equals(notice.getString("mergestatus"))) {
                return InvokeResult.fail(String.format(ResManager.loadKDString("Notice %s is claimed or merged already.", "CasServiceHelper_2", PROJECT), notice.getString("billno")));
            }
            if (!Objects.equals(pk(notice, "currency"), pk(first, "currency"))
                    || !Objects.equals(notice.getString("businesstype"), first.getString("businesstype"))
                    || !Objects.equals(pk(notice, "accountbank"), pk(first, "accountbank"))) {
                return InvokeResult.fail(ResManager.loadKDString("Only notices of the same currency, business type and bank account can be merged.", "CasServiceHelper_3", PROJECT));
            }
            // Trade times are compared by calendar day in the system zone, so 09:00 and 17:00 of
            // one day match; a different day only clears sameDate.
            sameDate &= Objects.equals(day(notice.getDate("tradetime")), day(first.getDate("tradetime")));
        }
        // With different days and isNotConfirm true, this returns a failure flagged
        // needUserConfirm; a second call with false merges anyway.
        if (!sameDate && isNotConfirm) {
            return InvokeResult.fail(ResManager.loadKDString("The notices have different trade dates. Merge them anyway?", "CasServiceHelper_4", PROJECT))
                    .put("needUserConfirm", Boolean.TRUE);
        }
        DynamicObject merged = BusinessDataServiceHelper.newDynamicObject(NOTICE);
        for (String field : MERGED_FIELDS) {
            merged.set(field, first.get(field));
        }
        // Amounts add up over the sources: notices of 1250.50 and 300 give the merged notice a
        // reamount and unclaimamount of 1550.50.
        BigDecimal reamount = BigDecimal.ZERO;
        BigDecimal unclaimamount = BigDecimal.ZERO;
        DynamicObjectCollection claimers = merged.getDynamicObjectCollection("entryentity1");
        for (DynamicObject notice : notices) {
            reamount = reamount.add(notice.getBigDecimal("reamount"));
            unclaimamount = unclaimamount.add(notice.getBigDecimal("unclaimamount"));
            // The merged notice gets the union of the sources' claimers, and addClaimer drops
            // repeated pairs.
            for (DynamicObject claimer : notice.getDynamicObjectCollection("entryentity1")) {
                addClaimer(claimers, claimer.getLong("claimtype"), claimer.getLong("claimtypeid"));
            }
        }
        // The number comes from the bill numbers stored before this save.
        String billNo = newBillNo(NOTICE, MERGE_PREFIX);
        merged.set("billno", billNo);
        merged.set("reamount", reamount);
        merged.set("unclaimamount", unclaimamount);
        merged.set("mergestatus", MergeStatusEnum.ALMARGE.getValue());
        merged.set("creator", currentUserId());
        // The merged notice is saved first so its primary key exists; each source notice is then
        // marked BEMARGE and pointed at it by mergeparentid.
        SaveServiceHelper.save(new DynamicObject[]{merged});
        Long mergedId = (Long) merged.getPkValue();
        for (DynamicObject notice : notices) {
            notice.set("mergestatus", MergeStatusEnum.BEMARGE.getValue());
            notice.set("mergeparentid", mergedId);
        }
        SaveServiceHelper.save(notices);
        // Returns generateNumber and pkId, the values showAnnounceBillAfterMerge takes.
        return InvokeResult.success().put("generateNumber", billNo).put("pkId", mergedId);
    }

    /**
     * Lets each user claim each notice: one entryentity1 row (claimtype 1, claimtypeid the user) per pair.
     */
    public static InvokeResult transpond(Map<Object, String> userIdNames, Object[] noticeIds) {
        // Only the claimer rows are loaded and saved, and ids with no record are skipped. Each
        // user key is parsed from its text as a long, so a non-numeric key throws
        // NumberFormatException.
        DynamicObject[] notices = BusinessDataServiceHelper.load(NOTICE, "id,entryentity1.claimtype,entryentity1.claimtypeid",
                new QFilter[]{new QFilter("id", "in", noticeIds)});
        for (DynamicObject notice : notices) {
            for (Object userId : userIdNames.keySet()) {
                addClaimer(notice.getDynamicObjectCollection("entryentity1"), 1L, Long.parseLong(userId.toString()));
            }
        }
        SaveServiceHelper.save(notices);
        return InvokeResult.success();
    }

    /**
     * showMessge marks a failure to show as a message, and showConfirm marks one the user may
     * confirm and go on.
     */
    public static InvokeResult beforeAccount(Object noticeId) {
        DynamicObject notice = load(NOTICE, noticeId);
        if (notice == null) {
            return notFound().put("showMessge", Boolean.TRUE);
        }
        // Accounting needs a positive claimed amount. For example, 1000 claimed and 250.50
        // unclaimed passes this check but asks for confirmation at the next one.
        if (notice.getBigDecimal("claimedamount").signum() <= 0) {
            return InvokeResult.fail(ResManager.loadKDString("Nothing of the notice is claimed yet.", "CasServiceHelper_5", PROJECT))
                    .put("showMessge", Boolean.TRUE);
        }
        if (notice.getBigDecimal("unclaimamount").signum() > 0) {
            return InvokeResult.fail(ResManager.loadKDString("Part of the notice is still unclaimed. Account the claims anyway?", "CasServiceHelper_6", PROJECT))
                    .put("showConfirm", Boolean.TRUE);
        }
        return InvokeResult.success();
    }

    /**
     * The notice's audited claim bills, as rows of id, bill number, claimant and claimed amount.
     */
    public static InvokeResult beforeRejectClaim(String billNo) {
        // The notice's bills are found by claimno equal to the notice's bill number, and only
        // audited ones count.
        DynamicObject[] bills = BusinessDataServiceHelper.load(CLAIM_BILL, "id,billno,creator,entryentity.e_receivableamt", new QFilter[]{
                new QFilter("claimno", "=", billNo), new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())});
        if (bills.length == 0) {
            return InvokeResult.fail(ResManager.loadKDString("The notice has no audited claim to reject.", "CasServiceHelper_7", PROJECT));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject bill : bills) {
            BigDecimal amount = BigDecimal.ZERO;
            for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
                // A bill's claimed amount is the sum of its rows: rows of 1000 and 250.50 give
                // 1250.50.
                amount = amount.add(entry.getBigDecimal("e_receivableamt"));
            }
            DynamicObject creator = bill.getDynamicObject("creator");
            Map<String, Object> row = new HashMap<>();
            row.put("id", bill.getPkValue());
            row.put("billno", bill.getString("billno"));
            // A bill without a creator shows an empty claimant.
            row.put("claimant", creator == null ? "" : creator.getString("name"));
            row.put("amount", amount);
            rows.add(row);
        }
        return InvokeResult.success().put("rejectData", rows);
    }

    /**
     * The reject page returns the chosen bills' ids under "ids" and its reason under "rejectreason";
     * those bills of the notice go back to saved status with that reason, and their claim rows leave the
     * notice: their amount goes from claimed back to unclaimed, and the notice is partly claimed while
     * anything stays claimed, else unclaimed.
     */
    public static void rejectClaim(Map returnData, Object noticeId) {
        DynamicObject notice = load(NOTICE, noticeId);
        Object ids = returnData.get("ids");
        // Without the notice or without ids, nothing changes.
        if (notice == null || ids == null) {
            return;
        }
        // ids may come as an array or a collection; any other type throws ClassCastException.
        Collection<?> idList = ids instanceof Object[] ? Arrays.asList((Object[]) ids) : (Collection<?>) ids;
        // The claimno filter keeps bills of other notices out, even when their ids are passed.
        DynamicObject[] bills = BusinessDataServiceHelper.load(CLAIM_BILL, "id,billno,billstatus,rejectreason", new QFilter[]{
                new QFilter("id", "in", idList), new QFilter("claimno", "=", notice.getString("billno"))});
        Set<String> billNos = new HashSet<>();
        for (DynamicObject bill : bills) {
            // A missing reason is stored as an empty text.
            bill.set("rejectreason", Objects.toString(returnData.get("rejectreason"), ""));
            bill.set("billstatus", BillStatusEnum.SAVE.getValue());
            billNos.add(bill.getString("billno"));
        }
        SaveServiceHelper.save(bills);
        BigDecimal rejected = BigDecimal.ZERO;
        DynamicObjectCollection rows = notice.getDynamicObjectCollection("entryentity");
        // The loop runs over a copy because matching rows are removed from the live collection.
        for (DynamicObject row : new ArrayList<>(rows)) {
            if (billNos.contains(row.getString("e_claimbillno"))) {
                rejected = rejected.add(row.getBigDecimal("e_receivableamt"));
                rows.remove(row);
            }
        }
        // With 1250.50 claimed and rejected rows of 1250.50, claimed becomes 0 and the status
        // UNCLAIM; rejecting only 1000 leaves 250.50 and PARTCLAIM.
        BigDecimal claimed = notice.getBigDecimal("claimedamount").subtract(rejected);
        notice.set("claimedamount", claimed);
        notice.set("unclaimamount", notice.getBigDecimal("unclaimamount").add(rejected));
        notice.set("claimstatus", (claimed.signum() > 0 ? ClaimStatusEnum.PARTCLAIM : ClaimStatusEnum.UNCLAIM).getValue());
        // The bills are saved before the notice, in a separate save call.
        SaveServiceHelper.save(new DynamicObject[]{notice});
    }

    /**
     * A bill number not used yet in the entity: the prefix and one more than the highest number after it.
     */
    public static String newBillNo(String entity, String prefix) {
        // For example, MRG000007 and MRG12 give a highest number of 12, so the result is
        // MRG000013; with no match it is MRG000001. %06d pads to six digits, and longer numbers
        // are kept whole.
        long max = 0;
        for (DynamicObject row : QueryServiceHelper.query(entity, "billno", new QFilter[]{new QFilter("billno", "like", prefix + "%")})) {
            String number = row.getString("billno");
            // Only 1 to 18 digits after the prefix count, which keeps parseLong and max + 1 within
            // the long range; other suffixes are ignored.
            if (number.substring(prefix.length()).matches("\\d{1,18}")) {
                max = Math.max(max, Long.parseLong(number.substring(prefix.length())));
            }
        }
        return String.format("%s%06d", prefix, max + 1);
    }

    private static InvokeResult beforeNoticeAction(Object noticeId, ClaimTypeEnum type, ClaimStatusEnum... allowed) {
        DynamicObject notice = load(NOTICE, noticeId);
        if (notice == null) {
            return notFound();
        }
        String status = notice.getString("claimstatus");
        // A status outside the allowed list, null included, fails.
        if (Arrays.stream(allowed).noneMatch(s -> s.getValue().equals(status))) {
            return InvokeResult.fail(ResManager.loadKDString("The notice's claim status doesn't allow this.", "CasServiceHelper_8", PROJECT));
        }
        return checkUnsubmitted(notice.getString("billno"), type);
    }

    private static InvokeResult beforeBillAction(Object billId, ClaimTypeEnum type) {
        DynamicObject bill = load(CLAIM_BILL, billId);
        if (bill == null) {
            return notFound();
        }
        // Only an audited bill passes.
        if (!BillStatusEnum.AUDIT.getValue().equals(bill.getString("billstatus"))) {
            return InvokeResult.fail(ResManager.loadKDString("Only an audited claim bill can be changed or adjusted.", "CasServiceHelper_9", PROJECT));
        }
        return checkUnsubmitted(bill.getString("claimno"), type);
    }

    /**
     * Fails with recentDateId when the current user has an unsubmitted claim bill of that type for the notice.
     */
    private static InvokeResult checkUnsubmitted(String claimNo, ClaimTypeEnum type) {
        // The draft must match the notice, the action's claim type, the current user and saved
        // status; its id goes back as recentDateId so the caller can open it.
        DynamicObject recent = QueryServiceHelper.queryOne(CLAIM_BILL, "id,billno", new QFilter[]{
                new QFilter("claimno", "=", claimNo), new QFilter("claimtype", "=", type.getValue()),
                new QFilter("creator", "=", currentUserId()), new QFilter("billstatus", "=", BillStatusEnum.SAVE.getValue())});
        if (recent != null) {
            return InvokeResult.fail(String.format(ResManager.loadKDString("You have an unsubmitted claim bill %s for this notice.", "CasServiceHelper_10", PROJECT), recent.getString("billno")))
                    .put("recentDateId", recent.get("id"));
        }
        return InvokeResult.success();
    }

    private static void addClaimer(DynamicObjectCollection claimers, long claimType, long userId) {
        // A claimer is a claimtype and user-id pair, and a pair already present is not added
        // again, so repeating transpond adds no rows.
        boolean present = claimers.stream().anyMatch(c -> c.getLong("claimtype") == claimType && c.getLong("claimtypeid") == userId);
        if (!present) {
            DynamicObject claimer = claimers.addNew();
            claimer.set("claimtype", claimType);
            claimer.set("claimtypeid", userId);
        }
    }

    private static DynamicObject load(String entity, Object pk) {
        // A null pk gives null without a query, and callers treat null as not found.
        return pk == null ? null : BusinessDataServiceHelper.loadSingle(pk, entity);
    }

    private static InvokeResult notFound() {
        return InvokeResult.fail(ResManager.loadKDString("The data you want no longer exists; it may have been deleted.", "CasServiceHelper_11", PROJECT));
    }

    private static Object pk(DynamicObject object, String field) {
        // An empty reference gives null, so two notices without a bank account count as matching.
        DynamicObject ref = object.getDynamicObject(field);
        return ref == null ? null : ref.getPkValue();
    }

    private static Object day(Date date) {
        // Reduces a time to its calendar day in the system default zone; null stays null.
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Long currentUserId() {
        return Long.valueOf(RequestContext.get().getUserId());
    }
}
