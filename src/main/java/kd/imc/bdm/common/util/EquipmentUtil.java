package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Tax devices (bdm_equipment) from base data.
 */
public class EquipmentUtil {

    /**
     * The device of the number under the tax number, null when there is none.
     */
    public static DynamicObject getEquipmentDynamicObjectByDevNo(String equipmentNo, String taxNo) {
        return first(new QFilter("equipmentno", "=", equipmentNo).and("taxno", "=", taxNo));
    }

    /**
     * The org's default device, null when there is none.
     */
    public static DynamicObject getDefaultDev(Long orgId) {
        return first(new QFilter("org", "=", orgId).and("isdefault", "=", "1"));
    }

    private static DynamicObject first(QFilter filter) {
        DynamicObject[] devices = BusinessDataServiceHelper.load("bdm_equipment", "equipmentno,equipmenttype",
                filter.toArray(), null, 1);
        return devices.length == 0 ? null : devices[0];
    }
}
