/*
 * Picks localized captions for claim-notice fields from two flags, the notice kind and whether it
 * is merged. Each caption is loaded under its own resource key in the fi-cas-mobile project, with
 * English text passed alongside.
 */
package kd.fi.cas.formplugin.mobile.recclaim.helper;

import kd.bos.dataentity.resource.ResManager;

/**
 * Field captions of a claim notice that depend on its kind (receipt or ticket) and on whether it is merged.
 */
public class MulLanguageHelper {

    /**
     * Four cases, from receipt or ticket times merged or single; for example (true, true) gives
     * "Merged receipt amount".
     */
    public static String getReamountFieldAlias(boolean isRecBill, boolean isMergeBill) {
        if (isRecBill) {
            return isMergeBill
                    ? ResManager.loadKDString("Merged receipt amount", "MulLanguageHelper_0", "fi-cas-mobile")
                    : ResManager.loadKDString("Receipt amount", "MulLanguageHelper_1", "fi-cas-mobile");
        }
        return isMergeBill
                ? ResManager.loadKDString("Merged bill amount", "MulLanguageHelper_2", "fi-cas-mobile")
                : ResManager.loadKDString("Bill amount", "MulLanguageHelper_3", "fi-cas-mobile");
    }

    /**
     * The merge status plays no part here: only the notice kind chooses between trade time and
     * received date.
     */
    public static String getTradetimeFieldAlias(boolean isRecBill) {
        return isRecBill
                ? ResManager.loadKDString("Trade time", "MulLanguageHelper_4", "fi-cas-mobile")
                : ResManager.loadKDString("Bill received date", "MulLanguageHelper_5", "fi-cas-mobile");
    }
}
