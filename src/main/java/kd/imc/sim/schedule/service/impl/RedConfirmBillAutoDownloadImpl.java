package kd.imc.sim.schedule.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.sim.schedule.service.BusinessAutoHandle;

/**
 * Handles the auto download auto tasks of red confirm bills.
 */
public class RedConfirmBillAutoDownloadImpl implements BusinessAutoHandle {

    /** The business type of the auto tasks this handler serves. */
    public static final String BUSINESS_TYPE = "redconfirm_autodownload";

    @Override
    public boolean supportTask(DynamicObject autoTask) {
        return BUSINESS_TYPE.equals(autoTask.getString("businesstype"));
    }
}
