/*
 * Each constant holds the three-digit code that InvoiceUtils matches by exact text equality to
 * sort a type into the special, normal or all-electronic families.
 */
package kd.imc.bdm.common.constant;

/**
 * Invoice types by their tax authority code.
 */
public enum InvoiceType {
    PAPER_SPECIAL("004"),
    PAPER_NORMAL("007"),
    PAPER_ROLL("025"),
    ELECTRONIC_NORMAL("026"),
    ELECTRONIC_SPECIAL("028"),
    ALL_E_SPECIAL("081"),
    ALL_E_NORMAL("082");

    private final String typeCode;

    InvoiceType(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
