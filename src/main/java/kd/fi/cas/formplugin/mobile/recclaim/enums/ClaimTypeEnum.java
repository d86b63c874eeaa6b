package kd.fi.cas.formplugin.mobile.recclaim.enums;

/**
 * Type of a claim bill (`claimtype`, notice row `e_claimtype`).
 */
public enum ClaimTypeEnum {

    CLAIM("0"), APPEAL("1"), CHANGE("2"), ADJUST("3");

    private final String value;

    ClaimTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
