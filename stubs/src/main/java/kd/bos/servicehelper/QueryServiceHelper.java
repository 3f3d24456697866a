// Stand-in for the business platform: queries of flat rows over the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Rows;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        DynamicObjectCollection rows = new DynamicObjectCollection(entityName);
        rows.addAll(Rows.query(entityName, selectFields, filters, orderBys, -1));
        return rows;
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Rows.select(entityName, filters, null, 1).isEmpty();
    }
}
