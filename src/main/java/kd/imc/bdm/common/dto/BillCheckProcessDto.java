package kd.imc.bdm.common.dto;

/**
 * How invoice requests are checked before issuing.
 */
public class BillCheckProcessDto {

    /** Whether the check runs for automatic issuing. */
    private final Boolean autoIssue;

    public BillCheckProcessDto(Boolean autoIssue) {
        this.autoIssue = autoIssue;
    }
}
