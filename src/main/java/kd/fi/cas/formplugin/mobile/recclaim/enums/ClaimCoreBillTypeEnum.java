package kd.fi.cas.formplugin.mobile.recclaim.enums;

/**
 * Core bill a claim row settles: the code is its entity id, the mobile code its mobile form id (or null).
 */
public enum ClaimCoreBillTypeEnum {

    FINARBILL("ar_finarbill", null),
    SALORDER("sm_salorder", null),
    SALCONTRACT("conm_salcontract", null),
    PAYBILL("cas_paybill", null),
    GLREIMBILL("er_reimbursebill", null),
    GLREIMRECBILL("er_reimrecbill", null),
    REPAYMENTBILL("er_repaymentbill", null);

    private final String code;
    private final String mobCode;

    ClaimCoreBillTypeEnum(String code, String mobCode) {
        this.code = code;
        this.mobCode = mobCode;
    }

    public String getCode() {
        return code;
    }

    public String getMobCode() {
        return mobCode;
    }

    public static ClaimCoreBillTypeEnum getEnum(String code) {
        for (ClaimCoreBillTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
