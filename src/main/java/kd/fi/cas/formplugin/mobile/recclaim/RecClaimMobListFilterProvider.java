package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.constant.ClaimCategoryEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.BillStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimHandleStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.MergeStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.utils.RecClaimNoticeMobUtils;

/**
 * Filters of the mobile claim lists for the current user: notices per tab and claim bills per tab.
 * Every call returns a new filter, since callers extend it in place.
 */
public class RecClaimMobListFilterProvider {

    private static final String UNDO_PAGE = "undo_page";
    private static final String PENDING_PAGE = "pending_page";

    /**
     * Notices not merged into another one; with {@code visibleToUserOnly} also only those open to
     * everyone (claimtype 0) or to the current user (claimtype 1 with the user's id).
     */
    public static QFilter getClaimNoticeCommonFilter(boolean visibleToUserOnly) {
        QFilter filter = new QFilter("mergestatus", "!=", MergeStatusEnum.BEMARGE.getValue());
        if (visibleToUserOnly) {
            QFilter forUser = new QFilter("entryentity1.claimtype", "=", 1L)
                    .and("entryentity1.claimtypeid", "=", currentUserId());
            filter.and(new QFilter("entryentity1.claimtype", "=", 0L).or(forUser));
        }
        return filter;
    }

    /**
     * undo_page: unclaimed or partly claimed notices the user has not put in a category;
     * pending_page / ignore_page: the notices the user put on pending / ignored.
     */
    public static QFilter getClaimNoticeTabFilter(String tabKey) {
        if (UNDO_PAGE.equals(tabKey)) {
            QFilter filter = new QFilter("claimstatus", "in",
                    new String[]{ClaimStatusEnum.UNCLAIM.getValue(), ClaimStatusEnum.PARTCLAIM.getValue()});
            for (Long noticeId : getCategoryNoticeIds(null)) {
                filter.and("id", "!=", noticeId);
            }
            return filter;
        }
        String type = PENDING_PAGE.equals(tabKey) ? ClaimCategoryEnum.PENDING_NOTICE.getCode()
                : ClaimCategoryEnum.IGNORE_BILL.getCode();
        return new QFilter("id", "in", getCategoryNoticeIds(type));
    }

    /**
     * Saved, submitted, or audited and not yet handled.
     */
    public static QFilter getClaimBillDoingFilter() {
        QFilter audited = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("handlestatus", "=", ClaimHandleStatusEnum.NOTCLAIM.getValue());
        return new QFilter("billstatus", "in", new String[]{BillStatusEnum.SAVE.getValue(), BillStatusEnum.SUBMIT.getValue()})
                .or(audited).and(creatorFilter());
    }

    /**
     * Audited and handled, or void.
     */
    public static QFilter getClaimBillDoneFilter() {
        return new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("handlestatus", "=", ClaimHandleStatusEnum.HANDLED.getValue())
                .or("billstatus", "=", BillStatusEnum.DEAD.getValue()).and(creatorFilter());
    }

    public static QFilter getClaimBillDraftFilter() {
        return creatorFilter().and("billstatus", "=", BillStatusEnum.SAVE.getValue());
    }

    /**
     * Bills the user created or audited with a reject reason, or those of them that are drafts the
     * workflow rejected back.
     */
    public static QFilter getClaimBillRejectedFilter() {
        Set<Long> draftIds = QueryServiceHelper.query("cas_claimbill", "id", new QFilter[]{
                creatorOrAuditorFilter().and("billstatus", "=", BillStatusEnum.SAVE.getValue())})
                .stream().map(row -> row.getLong("id")).collect(Collectors.toSet());
        return new QFilter("rejectreason", "!=", "").or("id", "in", RecClaimNoticeMobUtils.getBillRejectedInWf(draftIds))
                .and(creatorOrAuditorFilter());
    }

    public static QFilter getClaimBillOngoingFilter() {
        return creatorFilter().and("billstatus", "=", BillStatusEnum.SUBMIT.getValue());
    }

    /**
     * Audited and handled.
     */
    public static QFilter getClaimBillConfirmedFilter() {
        return creatorFilter().and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("handlestatus", "=", ClaimHandleStatusEnum.HANDLED.getValue());
    }

    private static QFilter creatorFilter() {
        return new QFilter("creator", "=", currentUserId());
    }

    private static QFilter creatorOrAuditorFilter() {
        return creatorFilter().or("auditor", "=", currentUserId());
    }

    /**
     * Notice ids the current user put in a category of the given type (any type when null).
     */
    private static Set<Long> getCategoryNoticeIds(String type) {
        QFilter filter = new QFilter("userid", "=", currentUserId());
        if (type != null) {
            filter.and("type", "=", type);
        }
        return QueryServiceHelper.query("cas_claim_category", "noticeid", new QFilter[]{filter})
                .stream().map(row -> row.getLong("noticeid")).collect(Collectors.toSet());
    }

    private static Long currentUserId() {
        return Long.valueOf(RequestContext.get().getUserId());
    }
}
