package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;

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
}
