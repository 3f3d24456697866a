/*
 * Each issue status carries a one-digit text code and a display name, from 0 for success through 3
 * for waiting.
 */
package kd.imc.bdm.common.enums;

/**
 * Issue status of an invoice.
 */
public enum IssueStatusEnum {
    /**
     * The codes do not follow the order of issuing: success is 0 and failure 1.
     */
    success("0", "开票成功"),
    failed("1", "开票失败"),
    issuing("2", "开票中"),
    waitissue("3", "待开票");

    private final String code;

    private final String name;

    IssueStatusEnum(String code, String name) {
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
