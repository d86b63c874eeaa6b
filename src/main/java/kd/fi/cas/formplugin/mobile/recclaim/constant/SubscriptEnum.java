package kd.fi.cas.formplugin.mobile.recclaim.constant;

/**
 * Kind of record kept per user in `cas_claim_subscriptcache.type`.
 */
public enum SubscriptEnum {

    UNDO_NOTICE("1"), REJECT_BILL("2");

    private final String code;

    SubscriptEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
