/*
 * Links one source bill line to the target line made from it, carrying the amounts moved.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;

/**
 * A relation from a source bill line (s) to a target bill line (t) made from it.
 */
public class BillRelationDTO {

    private Long sBillId;

    private String sBillNo;

    private Long sDetailId;

    /**
     * The constructor leaves this null; only setsSubDetailId sets it.
     */
    private Long sSubDetailId;

    private Long tBillId;

    private String tBillNo;

    private Long tDetailId;

    /**
     * Nothing here ties amount, tax, num and unitPrice together; each is stored exactly as passed.
     */
    private BigDecimal amount;

    private BigDecimal tax;

    private BigDecimal num;

    private BigDecimal unitPrice;

    /** The target bill's entity. */
    private String tBillType;

    /**
     * The arguments come in a fixed order: source bill, number and line, then the target's, then
     * amount, tax, num, unitPrice and the target type.
     */
    public BillRelationDTO(Long sBillId, String sBillNo, Long sDetailId, Long tBillId, String tBillNo, Long tDetailId,
                           BigDecimal amount, BigDecimal tax, BigDecimal num, BigDecimal unitPrice, String tBillType) {
        this.sBillId = sBillId;
        this.sBillNo = sBillNo;
        this.sDetailId = sDetailId;
        this.tBillId = tBillId;
        this.tBillNo = tBillNo;
        this.tDetailId = tDetailId;
        this.amount = amount;
        this.tax = tax;
        this.num = num;
        this.unitPrice = unitPrice;
        this.tBillType = tBillType;
    }

    /**
     * The only getter: every other field can be set but not read back through this class.
     */
    public Long gettBillId() {
        return tBillId;
    }

    public void setsSubDetailId(Long sSubDetailId) {
        this.sSubDetailId = sSubDetailId;
    }
}
