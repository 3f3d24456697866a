/*
 * Builds invoices from requests in three passes. It groups the requests, then builds one invoice
 * per group by copying header fields from the group's first request and folding every request's
 * items into lines. Finally it saves the invoices, marks the requests and, optionally, queues the
 * invoices. Lines are kept in a LinkedHashMap, so their order follows the first appearance of each
 * key, and seq and the invoice totals are derived from the final lines.
 */
package kd.imc.sim.formplugin.issuing.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.sim.common.helper.issueinvoice.IssueInvoiceMqHelper;

/**
 * Issues invoices (sim_vatinvoice) from invoice requests (sim_original_bill).
 */
public class IssueInvoiceControlHelper {

    /** Header fields an invoice takes from its (first) request. */
    private static final String[] HEAD_FIELDS = {"orgid", "invoicetype", "buyername", "buyertaxno", "salertaxno", "hsbz"};

    /** Item amounts that add up when equal detail lines are merged. */
    private static final String[] SUM_FIELDS = {"num", "amount", "tax"};

    /**
     * Makes pending invoices from the requests: one a request, or one for all of them when mergeBill; equal
     * detail lines (goods, code, unit price, tax rate) are merged when mergeBillDetail. The requests are marked
     * as taken (confirmstate "1"), and when autoInvoice is 1 the invoices are submitted for issuing.
     */
    public static void issueInvoice(DynamicObject[] bills, String jqbh, String terminalno, String interfaceCode,
            int autoInvoice, boolean mergeBill, boolean mergeBillDetail) {
        // With mergeBill, all requests share one group; otherwise each request forms its own, so
        // four requests give either one invoice or four.
        List<List<DynamicObject>> groups = new ArrayList<>();
        if (mergeBill) {
            groups.add(Arrays.asList(bills));
        } else {
            Arrays.stream(bills).forEach(bill -> groups.add(Collections.singletonList(bill)));
        }
        List<DynamicObject> invoices = new ArrayList<>(groups.size());
        for (List<DynamicObject> group : groups) {
            // In a merged group, header values of the later requests are ignored; only the first
            // request's values reach the invoice.
            DynamicObject first = group.get(0);
            DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
            for (String field : HEAD_FIELDS) {
                invoice.set(field, first.get(field));
            }
            // A merged invoice takes the first request's billno as its order number.
            invoice.set("orderno", first.getString("billno"));
            invoice.set("jqbh", jqbh);
            invoice.set("terminalno", terminalno);
            invoice.set("issuesource", interfaceCode);
            invoice.set("issuestatus", IssueStatusEnum.waitissue.getCode());
            invoice.set("result", IssueStatusEnum.waitissue.getName());
            Map<String, DynamicObject> lines = new LinkedHashMap<>();
            for (DynamicObject bill : group) {
                for (DynamicObject item : bill.getDynamicObjectCollection("items")) {
                    // Without mergeBillDetail, the key is the running line count, which differs
                    // for every item, so nothing merges. With it, goods name, goods code, unit
                    // price and tax rate joined by "|" decide; String.valueOf keeps a BigDecimal's
                    // scale, so a unit price of 10 and one of 10.00 give different keys.
                    String key = mergeBillDetail ? String.join("|", item.getString("goodsname"), item.getString("goodscode"),
                            String.valueOf(item.get("unitprice")), String.valueOf(item.get("taxrate"))) : String.valueOf(lines.size());
                    DynamicObject line = lines.get(key);
                    if (line == null) {
                        // The first item with a key becomes the line, carrying a copy of all that
                        // item's values.
                        line = new DynamicObject("items");
                        line.getValues().putAll(item.getValues());
                        // Cleared so the new line does not carry the request item's id.
                        line.set("id", null);
                        lines.put(key, line);
                    } else {
                        // Later equal items add their num, amount and tax into the line, while
                        // every other field keeps the first item's value. Example: items with num
                        // 2 and 3 and amount 20 and 30 give one line with num 5 and amount 50.
                        for (String field : SUM_FIELDS) {
                            line.set(field, line.getBigDecimal(field).add(item.getBigDecimal(field)));
                        }
                    }
                }
            }
            DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
            BigDecimal amount = BigDecimal.ZERO;
            BigDecimal tax = BigDecimal.ZERO;
            for (DynamicObject line : lines.values()) {
                // seq counts from 1 in map order; for example, three lines get 1, 2 and 3.
                line.set("seq", items.size() + 1L);
                amount = amount.add(line.getBigDecimal("amount"));
                tax = tax.add(line.getBigDecimal("tax"));
                items.add(line);
            }
            // Both totals are sums of the lines, so merging detail lines does not change them.
            invoice.set("invoiceamount", amount);
            invoice.set("totaltax", tax);
            invoices.add(invoice);
        }
        // Invoices are saved first, then the requests are updated, then the invoices are queued;
        // an exception at any step stops the steps after it.
        ImcSaveServiceHelper.save(invoices);
        // Every request is marked, including each one in a merged group.
        for (DynamicObject bill : bills) {
            bill.set("confirmstate", "1");
        }
        ImcSaveServiceHelper.update(bills);
        // Only the value 1 triggers issuing; any other value leaves the invoices waiting, and
        // submitInvoice2MQ then changes them to issuing.
        if (autoInvoice == 1) {
            IssueInvoiceMqHelper.submitInvoice2MQ(invoices.toArray(new DynamicObject[0]));
        }
    }
}
