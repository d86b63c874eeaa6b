/*
 * Notice claim statuses as stored codes. Claims accept UNCLAIM and PARTCLAIM, and appeals accept
 * PARTCLAIM through CONFIRMED.
 */
package kd.fi.cas.formplugin.mobile.recclaim.enums;

/**
 * Claim status of a claim notice (`claimstatus`).
 */
public enum ClaimStatusEnum {

    UNCLAIM("0"), PARTCLAIM("1"), CLAIMED("2"), CONFIRMED("3"), APPEAL("4"), CHANGE("5");

    private final String value;

    ClaimStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
