package kd.imc.bdm.common.util;

import kd.imc.bdm.common.constant.InvoiceType;

/**
 * Families of invoice types.
 */
public class InvoiceUtils {

    /**
     * All-electronic invoices (special or normal).
     */
    public static boolean isAllEInvoice(String invoiceType) {
        return is(invoiceType, InvoiceType.ALL_E_SPECIAL, InvoiceType.ALL_E_NORMAL);
    }

    /**
     * Special invoices: paper, electronic or all-electronic.
     */
    public static boolean isSpecialInvoice(String invoiceType) {
        return is(invoiceType, InvoiceType.PAPER_SPECIAL, InvoiceType.ELECTRONIC_SPECIAL, InvoiceType.ALL_E_SPECIAL);
    }

    /**
     * Normal invoices: paper, roll, electronic or all-electronic.
     */
    public static boolean isNormalInvoice(String invoiceType) {
        return is(invoiceType, InvoiceType.PAPER_NORMAL, InvoiceType.PAPER_ROLL, InvoiceType.ELECTRONIC_NORMAL,
                InvoiceType.ALL_E_NORMAL);
    }

    private static boolean is(String invoiceType, InvoiceType... types) {
        for (InvoiceType type : types) {
            if (type.getTypeCode().equals(invoiceType)) {
                return true;
            }
        }
        return false;
    }
}
