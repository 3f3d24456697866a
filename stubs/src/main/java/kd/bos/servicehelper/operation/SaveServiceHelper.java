// Stand-in for the business platform: stores deep copies of rows, giving ids to rows and entry rows that have none.
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Platform;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            Platform.store(row);
        }
        return Arrays.stream(dataEntities).map(DynamicObject::getPkValue).toArray();
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }
}
