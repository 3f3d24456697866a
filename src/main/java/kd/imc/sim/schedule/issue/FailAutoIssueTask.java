/*
 * Retries failed invoicing from sim_fail_auto_issue records under a distributed lock. It loads a
 * batch of the oldest records from the last seven days and finds sim_vatinvoice rows with those
 * order numbers that are still failed. It submits them to the message queue in groups of one org
 * and invoice type, then deletes the batch records. When no invoice is still failed the records
 * are deleted at once; if an exception occurs it is logged and the records stay for a later run.
 */
package kd.imc.sim.schedule.issue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.helper.OrgHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.sim.common.helper.issueinvoice.IssueInvoiceMqHelper;
import kd.imc.sim.formplugin.issuing.task.SyncTGInvoiceTask;

/**
 * 开票失败自动重开
 * Re-submits invoices that failed issuing, based on the fail records from the last seven days.
 */
public class FailAutoIssueTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(FailAutoIssueTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("IssueFailAutoIssueTaskStart");
        try(DLock lock = DLock.create(FailAutoIssueTask.class.getName())){
            // A run that cannot get the lock within the wait returns without work, so overlapping
            // runs do not resubmit the same invoices.
            if(!lock.tryLock(1000)){
                return;
            }
            // Records older than seven days are never loaded again.
            QFilter qFilter = new QFilter("createdate", ">=", DateUtils.addDay(new Date(), -7));
            // Oldest records come first, the batch size is capped by
            // SyncTGInvoiceTask.getQueryCount(), and only orderno is loaded because nothing else
            // is read.
            DynamicObject[] autoInvoice = BusinessDataServiceHelper.load("sim_fail_auto_issue", "orderno", qFilter.toArray(),
                    "createdate asc", SyncTGInvoiceTask.getQueryCount());
            if (autoInvoice.length == 0) {
                return;
            }
            // Records of this batch are removed once handled, so the next run takes the next batch.
            Object[] autoInvoiceIds = Arrays.stream(autoInvoice).map(DataEntityBase::getPkValue).toArray();

            try {
                LOGGER.info(String.format("IssueFailAutoIssueTask issue size: %d", autoInvoice.length));
                // Only invoices still in failed status are retried; invoices already reissued
                // successfully are left alone.
                qFilter = OrgHelper.getIdFilter(Arrays.stream(autoInvoice).map(auto -> auto.getString("orderno")).collect(Collectors.toList()), "orderno").and("issuestatus", "=", IssueStatusEnum.failed.getCode());
                DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", String.join(",", "issuestatus", "result", "id", "invoiceamount",
                        "salertaxno", "jqbh", "orderno", "orgid", "invoicetype", "issuesource"), qFilter.toArray());
                if (invoices == null || invoices.length == 0) {
                    // Deleting here stops records whose invoices are no longer failed from being
                    // loaded again in later batches.
                    DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_fail_auto_issue"), autoInvoiceIds);
                    return;
                }
                // The key is the org id, "!!!!" and the invoice type, so each MQ submission holds
                // invoices of one org and one invoice type.
                Map<String, List<DynamicObject>> invoiceTypeGroup = Arrays.stream(invoices).collect(Collectors.groupingBy(k -> DynamicObjectUtil.getDynamicObjectLongValue(k.get("orgid")) + "!!!!" + k.getString("invoicetype")));
                invoiceTypeGroup.forEach((k, list) -> IssueInvoiceMqHelper.submitInvoice2MQ(list.toArray(new DynamicObject[0])));
                // Runs only after every group has been submitted; if a submission throws, the
                // records are kept and retried while still within seven days.
                DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_fail_auto_issue"), autoInvoiceIds);
            } catch (Exception e) {
                LOGGER.error("IssueFailAutoIssueTask error ", e);
            }

        }

    }
}
