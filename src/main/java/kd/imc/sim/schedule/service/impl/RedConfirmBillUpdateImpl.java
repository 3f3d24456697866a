package kd.imc.sim.schedule.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.sim.schedule.service.BusinessAutoHandle;

/**
 * Handles the update auto tasks of red confirm bills.
 */
public class RedConfirmBillUpdateImpl implements BusinessAutoHandle {

    /** The business type of the auto tasks this handler serves. */
    public static final String BUSINESS_TYPE = "redconfirm_update";

    @Override
    public boolean supportTask(DynamicObject autoTask) {
        return BUSINESS_TYPE.equals(autoTask.getString("businesstype"));
    }
}
