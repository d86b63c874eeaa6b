package kd.fi.cas.formplugin.mobile.recclaim.enums;

/**
 * Merge status of a claim notice (`mergestatus`).
 */
public enum MergeStatusEnum {

    NOMARGE("0"), BEMARGE("1"), ALMARGE("2");

    private final String value;

    MergeStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
