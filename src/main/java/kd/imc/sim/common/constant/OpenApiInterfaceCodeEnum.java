package kd.imc.sim.common.constant;

/**
 * Interface codes of the ways invoices reach the issuing service.
 */
public enum OpenApiInterfaceCodeEnum {
    /** Invoices made from pushed invoice requests. */
    BILL_PUSH("BILL_PUSH");

    private final String code;

    OpenApiInterfaceCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
