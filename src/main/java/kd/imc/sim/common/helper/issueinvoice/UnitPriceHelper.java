package kd.imc.sim.common.helper.issueinvoice;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Unit prices and quantities of invoice lines.
 */
public class UnitPriceHelper {

    /**
     * The amount divided by a unit price (gives the quantity) or by a quantity (gives the unit price), to 8 places.
     */
    public static BigDecimal calcPriceOrNum(BigDecimal amount, BigDecimal divisor) {
        return amount.divide(divisor, 8, RoundingMode.HALF_UP);
    }
}
