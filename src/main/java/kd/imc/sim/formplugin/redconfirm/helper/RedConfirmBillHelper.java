package kd.imc.sim.formplugin.redconfirm.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Helpers of the red confirm bill.
 */
public class RedConfirmBillHelper {

    /** Value of "applicant" when the buyer applies; any other value is the seller. */
    private static final String APPLICANT_BUYER = "1";

    /**
     * The tax number of the applying side: the buyer's when the buyer applies, otherwise the seller's.
     */
    public static String getApplyTaxNo(DynamicObject bill) {
        return APPLICANT_BUYER.equals(bill.getString("applicant")) ? bill.getString("buyertaxno") : bill.getString("salertaxno");
    }
}
