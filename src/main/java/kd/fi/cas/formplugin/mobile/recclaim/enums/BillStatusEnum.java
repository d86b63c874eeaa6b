/*
 * Claim bill statuses as stored codes; filters and checks compare getValue with billstatus.
 */
package kd.fi.cas.formplugin.mobile.recclaim.enums;

/**
 * Status of a claim bill (`billstatus`).
 */
public enum BillStatusEnum {

    SAVE("A"), SUBMIT("B"), AUDIT("C"), DEAD("H");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
