/*
 * Keeps original bills and invoice occupancy in step when match bills are saved. Before the
 * transaction, each match bill's push status is changed through NegativeBillMatchHelper. Once the
 * transaction opens, each match bill's match status is copied onto the original bills linked to it
 * through sim_matchbill_relation. The plugin then compares the invoice sub-rows stored in the
 * database with those in the bills being saved. Invoices whose sub-rows disappeared are released
 * unless the current bill still holds them, and invoices behind newly added sub-rows are marked
 * occupied through NegativeBillMatchTask.
 */
package kd.imc.sim.formplugin.bill.matchbill.op;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.OrgHelper;
import kd.imc.sim.common.helper.NegativeBillMatchHelper;
import kd.imc.sim.schedule.bill.NegativeBillMatchTask;

import org.apache.commons.collections.CollectionUtils;

public class BillMatchDetailSaveOpPlugin extends AbstractOperationServicePlugIn {

    /**
     * 操作开始前的准备事务---修改匹配单推送状态
     * @param e 事件对象
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // This runs before the transaction that the next hook works in, so each bill's push status
        // is changed before any original bill or invoice occupancy is touched.
        DynamicObject[] dataEntities = e.getDataEntities();
        try {
            for(DynamicObject matchBill : dataEntities) {
                // 变更提交状态
                NegativeBillMatchHelper.changePushStatus(matchBill);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * 事务开始之后，操作执行之前--同步原票据匹配状态
     * @param e 事务开启事件参数
     */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // 匹配关系
        DynamicObject[] matchBills = e.getDataEntities();
        // Relation rows link an original bill (sbillid) to a match bill (tbillid); only rows whose
        // tbillid is one of the bills being saved are loaded.
        DynamicObject[] billRelations = BusinessDataServiceHelper.load(
                "sim_matchbill_relation",
                String.join(",", "sbillid", "tbillid"),
                OrgHelper.getIdFilter(Arrays.stream(matchBills)
                        .map(DataEntityBase::getPkValue)
                        .collect(Collectors.toSet()), "tbillid").toArray());
        // Groups original bill ids by match bill id, so a match bill built from several original
        // bills maps to all of them, and duplicate relation rows collapse in the set.
        Map<Object, Set<Object>> relationMap = new HashMap<>(billRelations.length);
        for(DynamicObject billRelation : billRelations) {
            Set<Object> sBillIdSet = relationMap.computeIfAbsent(billRelation.get("tbillid"), k -> new HashSet<>());
            sBillIdSet.add(billRelation.get("sbillid"));
        }
        // 关联原票据
        DynamicObject[] bills = BusinessDataServiceHelper.load(
                "sim_original_bill", "matchstatus",
                OrgHelper.getIdFilter(Arrays.stream(billRelations)
                        .map(relation -> relation.getLong("sbillid"))
                        .collect(Collectors.toSet())).toArray());
        // Indexes the loaded original bills by primary key; a relation whose original bill was not
        // loaded gives null below and is skipped.
        Map<Object, DynamicObject> billMap = new HashMap<>(bills.length);
        for(DynamicObject bill : bills) {
            billMap.put(bill.getPkValue(), bill);
        }
        // 更新原票据匹配状态
        for(DynamicObject matchBill : matchBills) {
            // A match bill with no relation rows, such as a new one, has no original bill to update.
            Set<Object> relations = relationMap.getOrDefault(matchBill.getPkValue(), Collections.emptySet());
            for(Object billId : relations) {
                DynamicObject bill = billMap.get(billId);
                if(bill != null) {
                    bill.set("matchstatus", matchBill.get("matchstatus"));
                }
            }
        }
        // Only matchstatus was loaded, so this update writes back just the copied statuses; the
        // array is empty when no relations exist.
        ImcSaveServiceHelper.update(bills);

        // 操作前，匹配单信息
        DynamicObjectCollection beforeMatchBills = QueryServiceHelper.query("sim_match_bill",
                "sim_original_bill_item.subentryentity.id," +
                "sim_original_bill_item.subentryentity.oriinvoiceid",
                new QFilter("id", "in", Arrays.stream(matchBills).map(DataEntityBase::getPkValue).toArray()).toArray());
        // 操作前发票行
        Map<Long, Long> beforeSubEntryId2OriInvoiceIdMap = new HashMap<>(beforeMatchBills.size());
        // The query reads stored data, which inside the transaction and before the save still
        // holds the sub-rows as they were; a zero sub-entry id marks a row that carries no
        // sub-entry, and such rows are skipped.
        for(DynamicObject beforeMatchBill : beforeMatchBills) {
            long subEntryId = beforeMatchBill.getLong("sim_original_bill_item.subentryentity.id");
            if(subEntryId != 0) {
                beforeSubEntryId2OriInvoiceIdMap.put(subEntryId,
                        beforeMatchBill.getLong("sim_original_bill_item.subentryentity.oriinvoiceid"));
            }
        }
        // 操作后
        Map<Long, Long> afterSubEntryId2OriInvoiceIdMap = new HashMap<>(beforeMatchBills.size());
        Map<Long, Set<String>> oriInvoiceId2RedConfirmMap = new HashMap<>(beforeMatchBills.size());
        // Collects the sub-rows as they are about to be saved, and for each invoice id the info
        // codes of every current sub-row that uses it; those codes decide below whether an invoice
        // due for release must stay occupied.
        for(DynamicObject matchBill : matchBills) {
            DynamicObjectCollection matchItems = matchBill.getDynamicObjectCollection("sim_original_bill_item");
            for(DynamicObject matchItem : matchItems) {
                DynamicObjectCollection subItems = matchItem.getDynamicObjectCollection("subentryentity");
                for(DynamicObject subItem : subItems) {
                    afterSubEntryId2OriInvoiceIdMap.put(subItem.getLong("id"), subItem.getLong("oriinvoiceid"));
                    Set<String> redConfirms = oriInvoiceId2RedConfirmMap.computeIfAbsent(subItem.getLong("oriinvoiceid"), k -> new HashSet<>());
                    redConfirms.add(subItem.getString("infocode"));
                }
            }
        }
        // 匹配信息变更前的集合
        Set<Long> beforeSubEntryIdSet = new HashSet<>(beforeSubEntryId2OriInvoiceIdMap.keySet());
        // 匹配信息变更后的集合
        Set<Long> afterSubEntryIdSet = new HashSet<>(afterSubEntryId2OriInvoiceIdMap.keySet());
        // 交集
        Set<Long> intersectionSubEntryIdSet = afterSubEntryIdSet.stream().filter(beforeSubEntryIdSet::contains)
                .collect(Collectors.toSet());
        // Removing the shared ids leaves only dropped sub-rows on the before side and new ones on
        // the after side; e.g. before {1, 2} and after {2, 3} leave {1} to release and {3} to
        // occupy, while sub-row 2 keeps its invoice untouched.
        beforeSubEntryIdSet.removeAll(intersectionSubEntryIdSet);
        afterSubEntryIdSet.removeAll(intersectionSubEntryIdSet);
        // 不在操作后的占用发票行, 全部设为未占用
        NegativeBillMatchTask negativeBillMatchTask = new NegativeBillMatchTask();
        if(CollectionUtils.isNotEmpty(beforeSubEntryIdSet)) {
            Set<Long> removeOriInvoiceIdSet = new HashSet<>(beforeSubEntryIdSet.size());
            // The loop variable holds a sub-entry id, which is mapped back to the invoice it used;
            // two dropped rows on the same invoice collapse into one id.
            for(Long beforeOriInvoiceId : beforeSubEntryIdSet) {
                Long oriInvoiceId = beforeSubEntryId2OriInvoiceIdMap.get(beforeOriInvoiceId);
                removeOriInvoiceIdSet.add(oriInvoiceId);
            }
            // 仍被当前匹配单的发票行使用的发票不释放: 未关联红字确认单, 或红字确认单已非初始状态
            Iterator<Long> iterator = removeOriInvoiceIdSet.iterator();
            while(iterator.hasNext()) {
                Long removeOriInvoiceId = iterator.next();
                Set<String> redConfirms = oriInvoiceId2RedConfirmMap.get(removeOriInvoiceId);
                // An invoice that no current sub-row uses has no entry here, so it stays in the
                // release set.
                if(redConfirms == null) {
                    continue;
                }
                // 没有关联红字确认单
                if(redConfirms.remove("")) {
                    iterator.remove();
                    continue;
                }
                // If any of the listed red confirm bills has an issue status other than "0", the
                // invoice stays occupied; e.g. codes {A, B} where B is issued keep the invoice,
                // while both at "0" let it be released. The size check skips the query when no
                // code is left.
                if(redConfirms.size() != 0 && QueryServiceHelper.exists("sim_red_confirm_bill",
                        new QFilter("number", "in", redConfirms)
                                .and("issuestatus", "!=", "0").toArray())) {
                    iterator.remove();
                }
            }
            // Status "0" is sent for the ids that remain, which may be an empty set when every
            // candidate was kept.
            negativeBillMatchTask.updateInvoiceOccupyStatus(removeOriInvoiceIdSet, "0");
        }
        // 操作后新增的发票行, 设为占用
        if(CollectionUtils.isNotEmpty(afterSubEntryIdSet)) {
            Set<Long> oriInvoiceIdSet = new HashSet<>(afterSubEntryIdSet.size());
            for(Long afterOriInvoiceId : afterSubEntryIdSet) {
                Long oriInvoiceId = afterSubEntryId2OriInvoiceIdMap.get(afterOriInvoiceId);
                oriInvoiceIdSet.add(oriInvoiceId);
            }
            // Invoices behind newly added sub-rows get status "1"; an invoice used by several new
            // rows is sent once.
            negativeBillMatchTask.updateInvoiceOccupyStatus(oriInvoiceIdSet, "1");
        }
    }
}
