/*
 * Moves invoices into the issuing state and hands them to an asynchronous issuer. It first sets
 * the status on each record and saves all of them in one update, then publishes a small message
 * per invoice through a publisher created for imc and sim_issue_invoice.
 */
package kd.imc.sim.common.helper.issueinvoice;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;

/**
 * Submits invoices for issuing through the message queue.
 */
public class IssueInvoiceMqHelper {

    /**
     * Marks the invoices as being issued, then publishes one issue message an invoice.
     */
    public static void submitInvoice2MQ(DynamicObject[] invoices) {
        if (invoices == null || invoices.length == 0) {
            return;
        }
        for (DynamicObject invoice : invoices) {
            invoice.set("issuestatus", IssueStatusEnum.issuing.getCode());
            invoice.set("result", IssueStatusEnum.issuing.getName());
        }
        // Saved before anything is published, so the issuing status is stored even if a later
        // publish throws.
        ImcSaveServiceHelper.update(invoices);
        // try-with-resources closes the publisher even when a publish call throws.
        try (MessagePublisher publisher = MQFactory.get().createSimplePublisher("imc", "sim_issue_invoice")) {
            for (DynamicObject invoice : invoices) {
                // The message holds the id and four header values, not the whole invoice record.
                Map<String, Object> message = new LinkedHashMap<>();
                message.put("id", invoice.getPkValue());
                message.put("orderno", invoice.getString("orderno"));
                message.put("salertaxno", invoice.getString("salertaxno"));
                message.put("jqbh", invoice.getString("jqbh"));
                message.put("issuesource", invoice.getString("issuesource"));
                publisher.publish(message);
            }
        }
    }
}
