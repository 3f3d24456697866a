package kd.imc.sim.common.helper;

/**
 * Helper of invoices issued through the issuing server; its class names the log of failed-invoice re-issuing.
 */
public class LyServerInvoiceHelper {
}
