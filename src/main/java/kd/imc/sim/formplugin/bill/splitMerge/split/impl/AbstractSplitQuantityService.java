package kd.imc.sim.formplugin.bill.splitMerge.split.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.util.UUID;

/**
 * Splits bills into invoices by quantity.
 */
public abstract class AbstractSplitQuantityService {

    /**
     * Gives a new invoice its main data: a fresh order number, waiting to be issued.
     */
    public static void buildMainInvoiceData(DynamicObject invoice) {
        invoice.set("orderno", UUID.next());
        invoice.set("issuestatus", IssueStatusEnum.waitissue.getCode());
    }
}
