package kd.fi.cas.formplugin.mobile.recclaim.helper;

import kd.bos.dataentity.resource.ResManager;

/**
 * Field captions of a claim notice that depend on its kind (receipt or ticket) and on whether it is merged.
 */
public class MulLanguageHelper {

    public static String getReamountFieldAlias(boolean isRecBill, boolean isMergeBill) {
        if (isRecBill) {
            return isMergeBill
                    ? ResManager.loadKDString("合并收款金额", "MulLanguageHelper_0", "fi-cas-mobile")
                    : ResManager.loadKDString("收款金额", "MulLanguageHelper_1", "fi-cas-mobile");
        }
        return isMergeBill
                ? ResManager.loadKDString("合并票据金额", "MulLanguageHelper_2", "fi-cas-mobile")
                : ResManager.loadKDString("票据金额", "MulLanguageHelper_3", "fi-cas-mobile");
    }

    public static String getTradetimeFieldAlias(boolean isRecBill) {
        return isRecBill
                ? ResManager.loadKDString("交易时间", "MulLanguageHelper_4", "fi-cas-mobile")
                : ResManager.loadKDString("收票日期", "MulLanguageHelper_5", "fi-cas-mobile");
    }
}
