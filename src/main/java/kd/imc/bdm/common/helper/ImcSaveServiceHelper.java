/*
 * Thin wrappers that hand one row or a list to SaveServiceHelper as the array it takes.
 */
package kd.imc.bdm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Saves rows straight to the store, without running an operation.
 */
public class ImcSaveServiceHelper {

    public static void save(DynamicObject dataEntity) {
        SaveServiceHelper.save(new DynamicObject[] {dataEntity});
    }

    public static void save(List<DynamicObject> dataEntities) {
        // toArray with an empty typed array yields a DynamicObject array sized to the list.
        SaveServiceHelper.save(dataEntities.toArray(new DynamicObject[0]));
    }

    public static void update(DynamicObject[] dataEntities) {
        SaveServiceHelper.update(dataEntities);
    }
}
