/*
 * Two service result codes, each a four-digit text with a display name.
 */
package kd.imc.bdm.common.message.constant;

/**
 * Result codes of the application's services.
 */
public enum ErrorType {
    SUCCESS("0000", "成功"),
    /**
     * Failure has the single code 9999 whatever went wrong.
     */
    FAIL("9999", "失败");

    private final String code;

    private final String name;

    ErrorType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
