// Stand-in for the business platform: which base data rows an org may use.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    /** Rows of the entity visible to the org: its own, or any whose control strategy is not the private "7". */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("useorg", "=", orgId).or("ctrlstrategy", "!=", "7");
    }
}
