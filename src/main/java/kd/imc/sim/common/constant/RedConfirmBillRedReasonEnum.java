package kd.imc.sim.common.constant;

/**
 * Red reasons of a red confirm bill (code) and the same reasons as bills write them (bill code).
 */
public enum RedConfirmBillRedReasonEnum {
    ISSUE_ERROR("01", "1"),
    SALES_RETURN("02", "2"),
    SERVICE_STOP("03", "3"),
    SALES_DISCOUNTS("04", "4");

    private final String code;

    private final String billCode;

    RedConfirmBillRedReasonEnum(String code, String billCode) {
        this.code = code;
        this.billCode = billCode;
    }

    public String getBillCode() {
        return billCode;
    }

    /**
     * The red confirm bill's code of a bill's red reason, null when it is none of them.
     */
    public static String getCodeByBillCode(String billCode) {
        for (RedConfirmBillRedReasonEnum reason : values()) {
            if (reason.billCode.equals(billCode)) {
                return reason.code;
            }
        }
        return null;
    }
}
