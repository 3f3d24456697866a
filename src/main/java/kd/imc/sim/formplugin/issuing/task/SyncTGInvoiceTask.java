package kd.imc.sim.formplugin.issuing.task;

/**
 * Invoice sync task; gives how many records one scheduled run takes.
 */
public class SyncTGInvoiceTask {

    private static final int QUERY_COUNT = 500;

    public static int getQueryCount() {
        return QUERY_COUNT;
    }
}
