package kd.imc.sim.common.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread pools of the invoicing tasks.
 */
public class ExecutorServiceHelper {

    /**
     * A pool of as many threads as there are processors; the caller shuts it down.
     */
    public static ExecutorService newFixedExcecutorService() {
        return Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }
}
