package kd.fi.cas.formplugin.mobile.recclaim.enums;

/**
 * Whether an audited claim bill was handled by the finance side (`handlestatus`).
 */
public enum ClaimHandleStatusEnum {

    NOTCLAIM("0"), HANDLED("1");

    private final String value;

    ClaimHandleStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
