package kd.imc.bdm.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads the application's configuration rows (entity imc_config: type, key, value).
 */
public class ImcConfigUtil {

    /**
     * The configuration rows of a type, key to value, in stored order.
     */
    public static Map<String, String> getValue(String configType) {
        Map<String, String> values = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("imc_config", "key, value", new QFilter("type", "=", configType).toArray())) {
            values.put(row.getString("key"), row.getString("value"));
        }
        return values;
    }
}
