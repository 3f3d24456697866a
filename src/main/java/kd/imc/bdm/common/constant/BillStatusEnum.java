package kd.imc.bdm.common.constant;

import java.util.Arrays;
import java.util.List;

/**
 * Bill status of a document.
 */
public enum BillStatusEnum {
    SAVE("A"),
    SUBMIT("B"),
    AUDIT("C"),
    NO_APPROVAL_REQUIRED("D");

    /** Statuses with no approval pending: audited, or needing none. */
    public static final List<String> notApproval = Arrays.asList(AUDIT.getCode(), NO_APPROVAL_REQUIRED.getCode());

    private final String code;

    BillStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
