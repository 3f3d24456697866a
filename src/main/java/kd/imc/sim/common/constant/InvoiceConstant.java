package kd.imc.sim.common.constant;

import java.math.BigDecimal;

/**
 * Constants of invoices.
 */
public class InvoiceConstant {

    /** Tolerance of 0.01 between an amount and quantity times unit price. */
    public static final BigDecimal DIFF_01 = new BigDecimal("0.01");
}
