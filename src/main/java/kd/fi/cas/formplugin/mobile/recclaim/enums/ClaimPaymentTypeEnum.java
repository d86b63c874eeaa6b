/*
 * Payer types of a claim bill: each value is the payer's entity id, except OTHER, and getName
 * gives a localized display name.
 */
package kd.fi.cas.formplugin.mobile.recclaim.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Payer type of a claim bill; the value is also the entity of the payer.
 */
public enum ClaimPaymentTypeEnum {

    /**
     * OTHER's value "other" is not an entity id, unlike the other four values.
     */
    CUSTOMER("bd_customer"), SUPPLIER("bd_supplier"), ORG("bos_org"), USER("bos_user"), OTHER("other");

    private final String value;

    ClaimPaymentTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Loads the display name from the fi-cas-mobile resources by key, with English as the default
     * text. OTHER is the only constant that takes the default branch.
     */
    public String getName() {
        switch (this) {
            case CUSTOMER:
                return ResManager.loadKDString("Customer", "ClaimPaymentTypeEnum_0", "fi-cas-mobile");
            case SUPPLIER:
                return ResManager.loadKDString("Supplier", "ClaimPaymentTypeEnum_1", "fi-cas-mobile");
            case ORG:
                return ResManager.loadKDString("Organization", "ClaimPaymentTypeEnum_2", "fi-cas-mobile");
            case USER:
                return ResManager.loadKDString("Person", "ClaimPaymentTypeEnum_3", "fi-cas-mobile");
            default:
                return ResManager.loadKDString("Other", "ClaimPaymentTypeEnum_4", "fi-cas-mobile");
        }
    }
}
