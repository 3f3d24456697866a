package kd.imc.bdm.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Helpers over DynamicObject values.
 */
public class DynamicObjectUtil {

    /**
     * The long id of a value: a reference gives its id, a number or numeric text its value, anything else 0.
     */
    public static Long getDynamicObjectLongValue(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null && value.toString().trim().matches("-?\\d+")) {
            return Long.parseLong(value.toString().trim());
        }
        return 0L;
    }

    /**
     * Copies the source's values onto the target: the id only when copyId, entries (as new rows, copied the same
     * way) only when copyEntry, and null values not at all when ignoreNull.
     */
    public static void copyDynamicObject(DynamicObject source, DynamicObject target, boolean copyId, boolean copyEntry,
                                         boolean ignoreNull) {
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            String name = property.getName();
            Object value = source.get(name);
            if (("id".equals(name) && !copyId) || (value == null && ignoreNull)) {
                continue;
            }
            if (property instanceof ICollectionProperty) {
                if (copyEntry) {
                    DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                    for (DynamicObject row : source.getDynamicObjectCollection(name)) {
                        copyDynamicObject(row, rows.addNew(), copyId, true, ignoreNull);
                    }
                }
            } else {
                target.set(name, value);
            }
        }
    }

    /**
     * Sets each field of the bean on the row, under the field's name in lower case.
     */
    public static void bean2DynamicObject(Object bean, DynamicObject row) {
        for (Field field : bean.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                try {
                    row.set(field.getName().toLowerCase(), field.get(bean));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
