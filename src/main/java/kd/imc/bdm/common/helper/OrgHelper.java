package kd.imc.bdm.common.helper;

import java.util.Collection;

import kd.bos.orm.query.QFilter;

public class OrgHelper {

    /**
     * An "in" filter on id.
     */
    public static QFilter getIdFilter(Collection<?> ids) {
        return getIdFilter(ids, "id");
    }

    /**
     * An "in" filter on the given field.
     */
    public static QFilter getIdFilter(Collection<?> ids, String field) {
        return new QFilter(field, "in", ids);
    }
}
