// Stand-in for the business platform: removes rows by id.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.standin.Platform;

public class DeleteServiceHelper {

    public static int delete(DynamicObjectType type, Object[] pks) {
        int count = 0;
        for (Object pk : pks) {
            count += Platform.remove(type.getName(), pk) ? 1 : 0;
        }
        return count;
    }
}
