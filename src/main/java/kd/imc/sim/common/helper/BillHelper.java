package kd.imc.sim.common.helper;

import kd.imc.bdm.common.constant.BillStatusEnum;

/**
 * Helpers of bills.
 */
public class BillHelper {

    /**
     * The bill status a new bill of the table starts in for its source: a bill the system makes from a match bill
     * (source "10") needs no approval; any other starts saved.
     */
    public static String getBillStatusByTableName(String tableName, String source) {
        return "10".equals(source) ? BillStatusEnum.NO_APPROVAL_REQUIRED.getCode() : BillStatusEnum.SAVE.getCode();
    }
}
