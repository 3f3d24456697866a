package kd.imc.bdm.common.helper.cache;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Looks up tax classification codes in base data.
 */
public class TaxClassCodeCheckHelper {

    /**
     * The id of the tax classification code (bd_taxclasscode) whose number is the goods code, 0 when there is none.
     */
    public static Long geTaxCode(String goodsCode) {
        for (DynamicObject code : QueryServiceHelper.query("bd_taxclasscode", "id",
                new QFilter("number", "=", goodsCode).toArray())) {
            return code.getLong("id");
        }
        return 0L;
    }
}
