package kd.imc.sim.schedule.bill;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.OrgHelper;

/**
 * The negative bill match: the occupy state of the blue invoices that match bills use.
 */
public class NegativeBillMatchTask {

    /**
     * Sets occupystatus of the given invoices ("1" occupied by a match bill, "0" free).
     */
    public void updateInvoiceOccupyStatus(Set<Long> invoiceIds, String occupyStatus) {
        DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", "occupystatus",
                OrgHelper.getIdFilter(invoiceIds).toArray());
        for (DynamicObject invoice : invoices) {
            invoice.set("occupystatus", occupyStatus);
        }
        ImcSaveServiceHelper.update(invoices);
    }
}
