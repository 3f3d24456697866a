package kd.imc.sim.common.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Helpers of red info records (sim_red_info).
 */
public class RedInfoHelper {

    /**
     * A serial number of a red info: the device number and the time to the millisecond.
     */
    public static String generateRedInfoSerialNo(String jqbh) {
        return jqbh + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    /**
     * The id of the org (bos_org) registered under the tax number, 0 when there is none.
     */
    public static Long getTaxOrgId(String taxNo) {
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id", new QFilter("taxno", "=", taxNo).toArray())) {
            return org.getLong("id");
        }
        return 0L;
    }
}
