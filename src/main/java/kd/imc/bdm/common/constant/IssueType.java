/*
 * Holds the red invoice issue type's text code, returned by getTypeCode.
 */
package kd.imc.bdm.common.constant;

/**
 * Issue type of an invoice.
 */
public enum IssueType {
    RED_INVOICE("1");

    private final String typeCode;

    IssueType(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
