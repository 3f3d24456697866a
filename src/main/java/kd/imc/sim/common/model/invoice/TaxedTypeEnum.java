/*
 * A single constant that maps the taxed type normal to its stored code "0".
 */
package kd.imc.sim.common.model.invoice;

/**
 * How an invoice is taxed.
 */
public enum TaxedTypeEnum {
    normal("0");

    private final String value;

    TaxedTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
