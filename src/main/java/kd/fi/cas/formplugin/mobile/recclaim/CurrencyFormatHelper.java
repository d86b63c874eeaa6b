/*
 * Formats money for the claim pages from a currency's sign and amtprecision, rounding half-up to
 * that precision and grouping by thousands.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Money texts of the claim pages: the currency sign followed by the amount grouped by thousands.
 */
public class CurrencyFormatHelper {

    /**
     * Without a currency there is no sign, and the amount's own scale is used, so 1250.5 prints as
     * 1,250.5.
     */
    public static String getCurrencyFormatStr(DynamicObject currency, BigDecimal amount) {
        if (currency == null) {
            return getCurrencyFormatStr("", amount.scale(), amount);
        }
        return getCurrencyFormatStr(currency.getString("sign"), currency.getInt("amtprecision"), amount);
    }

    public static String getCurrencyFormatStr(String sign, int amtPrecision, BigDecimal amount) {
        // Precision 2 gives pattern "#,##0.00", so 1250.505 becomes 1250.51 and prints as
        // 1,250.51; precision 0 gives no decimal part.
        String pattern = amtPrecision > 0 ? "#,##0." + "0".repeat(amtPrecision) : "#,##0";
        String number = new DecimalFormat(pattern).format(amount.setScale(amtPrecision, RoundingMode.HALF_UP));
        return (sign == null ? "" : sign) + number;
    }
}
