package kd.imc.bdm.common.util;

import java.math.BigDecimal;

/**
 * BigDecimal helpers.
 */
public class BigDecimalUtil {

    /**
     * Whether the two values differ by more than the tolerance.
     */
    public static boolean compare(BigDecimal a, BigDecimal b, BigDecimal tolerance) {
        return a.subtract(b).abs().compareTo(tolerance) > 0;
    }

    public static BigDecimal multiply(BigDecimal a, BigDecimal b) {
        return a.multiply(b);
    }
}
