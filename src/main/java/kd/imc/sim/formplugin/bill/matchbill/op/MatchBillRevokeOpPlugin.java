/*
 * Revokes match bills inside the operation transaction and handles each bill by its stored push
 * status. A bill with status "0" is undone entirely: the original bills linked to it get their
 * match status, confirm fields and remaining amount, tax and quantity reset, its push status is
 * changed, and the bill and its relation rows are deleted. A bill with status "1" keeps only
 * sub-rows that are not marked "-1". The marked rows are dropped, their amounts are returned to
 * the bill, and its original bills become partly matched. The invoices of every dropped or deleted
 * row are then released in one call to NegativeBillMatchTask.
 */
package kd.imc.sim.formplugin.bill.matchbill.op;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.sim.common.constant.table.MatchBillConstant;
import kd.imc.sim.common.helper.NegativeBillMatchHelper;
import kd.imc.sim.schedule.bill.NegativeBillMatchTask;

import org.apache.commons.collections.CollectionUtils;

public class MatchBillRevokeOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds these fields to the ones loaded for the operation's data entities, so push status
        // and id are present when the hook runs.
        e.getFieldKeys().add("pushdownstatus");
        e.getFieldKeys().add("id");
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] matchBills = e.getDataEntities();
        // Reloads each bill with the full entity type, so entries, sub-entries and amount fields
        // are available whatever the operation loaded; every decision below uses these reloaded
        // copies.
        DynamicObject[] matchBillArr = BusinessDataServiceHelper.load(Arrays.stream(matchBills).map(DataEntityBase::getPkValue).toArray(),
                EntityMetadataCache.getDataEntityType("sim_match_bill"));
        List<DynamicObject> unPushBills = new ArrayList<>(matchBillArr.length);
        List<DynamicObject> partPushBills = new ArrayList<>(matchBillArr.length);
        // 按下推状态区分部分提交与未提交的匹配单
        for(DynamicObject matchBill : matchBillArr) {
            String pushStatus = matchBill.getString("pushdownstatus");
            // Bills with any other push status fall into neither list and are left unchanged.
            if("1".equals(pushStatus)) {
                partPushBills.add(matchBill);
            } else if("0".equals(pushStatus)) {
                unPushBills.add(matchBill);
            }
        }
        // 需要释放的原票据发票id
        Set<Long> oriInvoiceIdSet = new HashSet<>(matchBillArr.length);
        // 全部未提交
        if(CollectionUtils.isNotEmpty(unPushBills)) {
            // The ids are kept because the delete at the end of this branch uses them too.
            Object[] matchBillIdArr = unPushBills.stream().map(DataEntityBase::getPkValue).toArray();
            DynamicObject[] billRelations = BusinessDataServiceHelper.load(
                    "sim_matchbill_relation",
                    "sbillid",
                    new QFilter("tbillid", "in", matchBillIdArr).toArray());
            // With no relation rows no original bill is reset, but the match bills are still
            // deleted below.
            if(billRelations.length != 0) {
                // 将所有的原票据状态恢复
                DynamicObject[] bills = BusinessDataServiceHelper.load(
                        "sim_original_bill",
                        String.join(",",
                                "matchstatus",
                                "confirmstate",
                                "confirmamount",
                                "hsbz",
                                "sim_original_bill_item.remainvalidamount",
                                "sim_original_bill_item.remainvalidtax",
                                "sim_original_bill_item.remainvalidnum",
                                "sim_original_bill_item.amount",
                                "sim_original_bill_item.taxamount",
                                "sim_original_bill_item.tax",
                                "sim_original_bill_item.num"),
                        new QFilter("id", "in", Arrays.stream(billRelations)
                                .map(relation -> relation.getLong("sbillid"))
                                .toArray()).toArray());
                // 恢复原票据匹配状态及剩余可用金额、税额、数量
                for(DynamicObject bill : bills) {
                    bill.set("matchstatus", "0");
                    bill.set("confirmamount", BigDecimal.ZERO);
                    bill.set("confirmstate", "0");
                    DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
                    for(DynamicObject item : items) {
                        // When hsbz is "1" the remaining amount is restored from taxamount,
                        // otherwise from amount; e.g. an item with amount 100 and taxamount 113
                        // gets 113 in the first case and 100 in the second.
                        item.set("remainvalidamount",
                                "1".equals(bill.getString("hsbz")) ?
                                        item.get("taxamount") : item.get("amount"));
                        item.set("remainvalidtax", item.get("tax"));
                        item.set("remainvalidnum", item.get("num"));
                    }
                }
                ImcSaveServiceHelper.update(bills);
            }
            // 修改提交状态
            for(DynamicObject matchBill : unPushBills) {
                // After the push status changes, each sub-row's invoice id is added to the shared
                // release set handled at the end of the hook.
                NegativeBillMatchHelper.changePushStatus(matchBill);
                // 收集需要释放占用的发票id
                setInvoiceIdSetFromMatchBill(matchBill, oriInvoiceIdSet);
            }
            // Relation rows are deleted by the primary keys loaded above, so they are removed
            // together with their match bills.
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_match_bill"), matchBillIdArr);
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_matchbill_relation"),
                    Arrays.stream(billRelations).map(DataEntityBase::getPkValue).toArray());
        }
        // 部分提交
        if(CollectionUtils.isNotEmpty(partPushBills)) {
            for(DynamicObject matchBill : partPushBills) {
                DynamicObjectCollection matchItems = matchBill.getDynamicObjectCollection("sim_original_bill_item");
                // 部分提交，若有回滚的行，则发票的占用状态同步变更
                Set<Long> partInvoiceIdSet = new HashSet<>(matchItems.size());
                for(DynamicObject matchItem : matchItems) {
                    DynamicObjectCollection subItems = matchItem.getDynamicObjectCollection("subentryentity");
                    int oriSize = subItems.size();
                    Iterator<DynamicObject> iterator = subItems.iterator();
                    while(iterator.hasNext()) {
                        DynamicObject subItem = iterator.next();
                        String pushStatus = subItem.getString("pushstatus");
                        // 未提交行，删除掉
                        if("-1".equals(pushStatus)) {
                            oriInvoiceIdSet.add(subItem.getLong("oriinvoiceid"));
                            partInvoiceIdSet.add(subItem.getLong("oriinvoiceid"));
                            // Removing through the iterator keeps the loop free of a
                            // ConcurrentModificationException.
                            iterator.remove();
                            matchBill.set("matchamount", matchBill.getBigDecimal("matchamount").add(subItem.getBigDecimal("oriitemamount")));
                            matchBill.set("matchtax", matchBill.getBigDecimal("matchtax").add(subItem.getBigDecimal("oriitemtax")));
                        }
                    }
                    // 发票行全部删除则该行匹配失败, 删除部分则该行部分成功
                    if(subItems.size() == 0) {
                        matchItem.set("itemmatchstatus", MatchBillConstant.MatchStatusEnum.MATCH_FAIL.getCode());
                    } else if(subItems.size() < oriSize) {
                        matchItem.set("itemmatchstatus", MatchBillConstant.MatchStatusEnum.MATCH_PART_SUCCESS.getCode());
                    }
                }
                // 单据状态整体为部分成功
                matchBill.set("matchstatus", MatchBillConstant.MatchStatusEnum.MATCH_PART_SUCCESS.getCode());
                // The count drops by the number of distinct invoices removed from this bill, so
                // two removed rows on one invoice subtract one.
                matchBill.set("matchinvoicenum", matchBill.getInt("matchinvoicenum") - partInvoiceIdSet.size());
                // The total is recomputed from the adjusted amount and tax, so it has to follow
                // the loop.
                matchBill.set("matchtotalamount",
                        matchBill.getBigDecimal("matchamount").add(matchBill.getBigDecimal("matchtax")));
                // 变更提交状态
                NegativeBillMatchHelper.changePushStatus(matchBill);
            }
            // 保存匹配单
            ImcSaveServiceHelper.save(partPushBills);
            DynamicObject[] billRelations = BusinessDataServiceHelper.load(
                    "sim_matchbill_relation",
                    "sbillid",
                    new QFilter("tbillid", "in", partPushBills.stream().map(DataEntityBase::getPkValue).toArray()).toArray());
            if(billRelations.length != 0) {
                // 原票据匹配状态改为部分成功
                DynamicObject[] bills = BusinessDataServiceHelper.load(
                        "sim_original_bill",
                        "matchstatus",
                        new QFilter("id", "in", Arrays.stream(billRelations)
                                .map(relation -> relation.getLong("sbillid"))
                                .toArray()).toArray());
                // Each original bill linked to a partly pushed bill is marked partly successful,
                // whatever its earlier status.
                for(DynamicObject bill : bills) {
                    bill.set("matchstatus", MatchBillConstant.MatchStatusEnum.MATCH_PART_SUCCESS.getCode());
                }
                ImcSaveServiceHelper.update(bills);
            }
        }
        // 释放占用--只有被释放了，才会修改为非占用状态
        if(oriInvoiceIdSet.size() > 0) {
            NegativeBillMatchTask negativeBillMatchTask = new NegativeBillMatchTask();
            negativeBillMatchTask.updateInvoiceOccupyStatus(oriInvoiceIdSet, "0");
        }
    }

    /**
     * 设置发票id集合
     *
     * @param matchBill     匹配单
     * @param invoiceIdSet  发票id
     */
    public void setInvoiceIdSetFromMatchBill(DynamicObject matchBill, Set<Long> invoiceIdSet) {
        // Adds the invoice id of every sub-row of every item to the caller's set, which is changed
        // in place; repeated ids are stored once.
        DynamicObjectCollection matchItems = matchBill.getDynamicObjectCollection("sim_original_bill_item");
        for(DynamicObject matchItem : matchItems) {
            DynamicObjectCollection subItems = matchItem.getDynamicObjectCollection("subentryentity");
            for(DynamicObject subItem : subItems) {
                invoiceIdSet.add(subItem.getLong("oriinvoiceid"));
            }
        }
    }
}
