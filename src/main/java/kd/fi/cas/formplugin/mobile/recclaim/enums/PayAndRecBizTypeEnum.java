package kd.fi.cas.formplugin.mobile.recclaim.enums;

/**
 * Business type of a receipt type (`recpaytype.biztype`).
 */
public enum PayAndRecBizTypeEnum {

    SETTLCENTER_COLLECT("109");

    private final String value;

    PayAndRecBizTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
