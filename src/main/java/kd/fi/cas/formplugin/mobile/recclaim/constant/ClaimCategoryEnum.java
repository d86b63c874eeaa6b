package kd.fi.cas.formplugin.mobile.recclaim.constant;

/**
 * Category a user puts a claim notice in (`cas_claim_category.type`).
 */
public enum ClaimCategoryEnum {

    IGNORE_BILL("1"), PENDING_NOTICE("2");

    private final String code;

    ClaimCategoryEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
