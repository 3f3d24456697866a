package kd.imc.sim.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Reads invoice requests (sim_original_bill).
 */
public class OriginalBillHelper {

    /**
     * The whole requests of the ids, with their items.
     */
    public static DynamicObject[] queryOriginalbillsByIds(Object[] ids) {
        return BusinessDataServiceHelper.load(ids, EntityMetadataCache.getDataEntityType("sim_original_bill"));
    }
}
