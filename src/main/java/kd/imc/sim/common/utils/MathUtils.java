/*
 * Treats a missing BigDecimal as zero; signum ignores scale, so 0.00 also counts as zero.
 */
package kd.imc.sim.common.utils;

import java.math.BigDecimal;

/**
 * Number helpers.
 */
public class MathUtils {

    public static boolean isNullOrZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }
}
