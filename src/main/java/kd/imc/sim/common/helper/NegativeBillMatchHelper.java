package kd.imc.sim.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Helpers of negative bill match bills.
 */
public class NegativeBillMatchHelper {

    /**
     * Sets the match bill's pushdownstatus from its sub-entry rows' pushstatus: "0" when none is pushed,
     * "1" when some are, "2" when all are.
     */
    public static void changePushStatus(DynamicObject matchBill) {
        int total = 0;
        int pushed = 0;
        for (DynamicObject item : matchBill.getDynamicObjectCollection("sim_original_bill_item")) {
            for (DynamicObject subItem : item.getDynamicObjectCollection("subentryentity")) {
                total++;
                if ("1".equals(subItem.getString("pushstatus"))) {
                    pushed++;
                }
            }
        }
        matchBill.set("pushdownstatus", pushed == 0 ? "0" : pushed < total ? "1" : "2");
    }
}
