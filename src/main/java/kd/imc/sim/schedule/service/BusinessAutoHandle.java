package kd.imc.sim.schedule.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A handler of auto tasks; the factory gives a task the first handler that supports it.
 */
public interface BusinessAutoHandle {

    /**
     * Whether this handler serves the auto task.
     */
    boolean supportTask(DynamicObject autoTask);
}
