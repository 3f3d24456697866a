package kd.imc.sim.common.utils;

import kd.bos.orm.query.QFilter;

/**
 * Filters of invoices.
 */
public class InvoiceQFilterUtil {

    /**
     * The invoice of the code and number.
     */
    public static QFilter getInvoiceByCodeAndNo(String invoiceCode, String invoiceNo) {
        return new QFilter("invoicecode", "=", invoiceCode).and("invoiceno", "=", invoiceNo);
    }
}
