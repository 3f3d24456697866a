/*
 * Turns the unpushed sub-items of negative match bills into red documents against their original
 * blue invoices, and records how each sub-item maps to the row it produced. Inside the operation
 * transaction, each bill's sub-items are grouped by original invoice code and number, and the blue
 * invoices are loaded in batches. Each group then becomes a red confirmation bill for
 * all-electronic types, a red information form for special invoices, or a red invoice otherwise.
 * Red confirmation bills are saved together and mark their sub-items pushed only on success; the
 * other two kinds are saved at once and marked directly. New red invoice ids are passed through
 * the operation option to the after-transaction hook, which submits them to the issue queue.
 */
package kd.imc.sim.formplugin.bill.matchbill.op;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.imc.bdm.common.constant.BillStatusEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.table.RedInfoConstant;
import kd.imc.bdm.common.dto.BillRelationDTO;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.cache.TaxClassCodeCheckHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.EquipmentUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.constant.InvoiceConstant;
import kd.imc.sim.common.constant.RedConfirmBillRedReasonEnum;
import kd.imc.sim.common.helper.BillHelper;
import kd.imc.sim.common.helper.NegativeBillMatchHelper;
import kd.imc.sim.common.helper.RedInfoHelper;
import kd.imc.sim.common.helper.issueinvoice.IssueInvoiceMqHelper;
import kd.imc.sim.common.helper.issueinvoice.UnitPriceHelper;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;
import kd.imc.sim.common.utils.MathUtils;
import kd.imc.sim.formplugin.bill.splitMerge.split.impl.AbstractSplitQuantityService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The two hooks share state only through the operation option: beginOperationTransaction may write
 * the invoiceIds variable, and afterExecuteOperationTransaction reads it once the transaction has
 * finished.
 */
public class MatchBillRedOpPlugin extends AbstractOperationServicePlugIn {

    private static final Log LOGGER = LogFactory.getLog(MatchBillRedOpPlugin.class);

    /**
     * Runs per match bill: group sub-items, load blue invoices, build red documents, save the red
     * confirmation bills, update push status, save the bill, then save the relation rows. A bill
     * with no unpushed sub-items is skipped without being saved.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Loads the sim_match_bill records for the operation's primary keys with the entity's full
        // type. All later reads and the push-status writes go to these loaded objects, which are
        // what gets saved.
        DynamicObject[] matchBills = BusinessDataServiceHelper.load(Arrays.stream(e.getDataEntities()).map(DataEntityBase::getPkValue).toArray(),
                EntityMetadataCache.getDataEntityType("sim_match_bill"));
        // Collects red invoices across all bills so their ids can be handed to auto issue after
        // the loop.
        List<DynamicObject> redInvoiceList = new ArrayList<>(matchBills.length);
        for (DynamicObject matchBill : matchBills) {
            // Relation rows for this bill only; the create methods append to it, and the
            // red-confirm path later prunes it.
            List<BillRelationDTO> relationList = new ArrayList<>(matchBills.length);
            DynamicObjectCollection mItems = matchBill.getDynamicObjectCollection("sim_original_bill_item");
            // Key is original invoice code, the ●◆■ separator, then invoice number, so all
            // sub-items pointing at one blue invoice produce a single red document.
            Map<String, List<DynamicObject>> invoiceMap = new HashMap<>(mItems.size());
            // Maps each sub-item id to its parent entry row, because relation rows need the parent
            // row id while the create methods only receive sub-items.
            Map<Long, DynamicObject> subItem2ItemMap = new HashMap<>(mItems.size());
            for (DynamicObject mitem : mItems) {
                DynamicObjectCollection subItems = mitem.getDynamicObjectCollection("subentryentity");
                for (DynamicObject subItem : subItems) {
                    // 已推送过的发票不在推送
                    if ("1".equals(subItem.getString("pushstatus"))) {
                        continue;
                    }
                    // Example: code 144031900111 and number 00012345 give the key
                    // 144031900111●◆■00012345; a second sub-item with the same pair joins the same
                    // list.
                    List<DynamicObject> dynamicObjects = invoiceMap.computeIfAbsent(subItem.getString("oriinvoicecode") + "●◆■" + subItem.getString("oriinvoiceno"), k -> new ArrayList<>());
                    dynamicObjects.add(subItem);
                    subItem2ItemMap.putIfAbsent(subItem.getLong("id"), mitem);
                }
            }
            // Nothing left to push on this bill, so no documents are made and the bill is not
            // re-saved.
            if (invoiceMap.size() == 0) {
                continue;
            }
            String invoiceType = matchBill.getString("invoicetype");
            List<DynamicObject> redConfirmList = new ArrayList<>(16);
            String selectField = PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true);
            // Blue invoices are only matched under the bill's seller tax number, so a code/number
            // pair issued by another seller is not picked up.
            QFilter taxNoFilter = new QFilter("salertaxno", "=", matchBill.getString("salertaxno"));
            Set<String> invoiceCodeNoSet = invoiceMap.keySet();
            Map<String, DynamicObject> oriInvoiceMap = new HashMap<>(invoiceCodeNoSet.size());
            // Starts as a single batch holding the whole key set, which is replaced only when
            // there are more than 100 keys.
            List<Set<String>> invoiceCodeNoSetList = new ArrayList<>(16);
            invoiceCodeNoSetList.add(invoiceCodeNoSet);
            if (invoiceCodeNoSet.size() > 100) {
                // Ceiling division into batches of at most 100 keys. Example: 250 keys give (250 +
                // 99) / 100 = 3 batches of 100, 100 and 50, each drawn by skipping i * 100 keys of
                // the same set.
                int group = (invoiceCodeNoSet.size() + 100 - 1) / 100;
                invoiceCodeNoSetList = Stream.iterate(0, i -> i + 1)
                        .limit(group)
                        .map(i -> invoiceCodeNoSet.stream().skip(i * 100).limit(100).collect(Collectors.toSet()))
                        .collect(Collectors.toList());
            }
            for (Set<String> invoiceCodeNoList : invoiceCodeNoSetList) {
                // Seed condition that gives the OR chain a starting term; each key then adds its
                // own code-and-number condition with or.
                QFilter qFilter = new QFilter("invoicecode", "=", "-1").and("invoiceno", "=", "-1");
                for (String invoiceCodeNo : invoiceCodeNoList) {
                    String[] invoiceCodeNoArr = invoiceCodeNo.split("●◆■");
                    // Splitting on the separator yields code at index 0 and number at index 1, the
                    // same order used to build the key.
                    qFilter.or(InvoiceQFilterUtil.getInvoiceByCodeAndNo(invoiceCodeNoArr[0], invoiceCodeNoArr[1]));
                }
                DynamicObject[] blueInvoice = BusinessDataServiceHelper.load("sim_vatinvoice", selectField, new QFilter[]{taxNoFilter, qFilter});
                // Re-keys loaded invoices with the same code●◆■number form as invoiceMap; if two
                // loaded invoices share a key the first one is kept.
                oriInvoiceMap.putAll(Arrays.stream(blueInvoice).collect(Collectors.toMap(k -> k.getString("invoicecode") + "●◆■" + k.getString("invoiceno"), v -> v, (v1, v2) -> v1)));
            }
            Set<Map.Entry<String, List<DynamicObject>>> entries = invoiceMap.entrySet();
            for (Map.Entry<String, List<DynamicObject>> entry : entries) {
                DynamicObject blueInvoice = oriInvoiceMap.get(entry.getKey());
                // No blue invoice found for this key: its sub-items stay unpushed and get no
                // document or relation rows.
                if (blueInvoice == null) {
                    continue;
                }
                // All-electronic types collect unsaved red confirmation bills for one batch save
                // below, so their push status waits on that result. The special and other branches
                // save inside their create methods and mark push status straight away.
                if (InvoiceUtils.isAllEInvoice(invoiceType)) {
                    redConfirmList.add(createRedConfirm(matchBill, blueInvoice, entry.getValue(), subItem2ItemMap, relationList));
                } else if (InvoiceUtils.isSpecialInvoice(invoiceType)) {
                    createRedInfo(matchBill, blueInvoice, entry.getValue(), subItem2ItemMap, relationList);
                    List<DynamicObject> subItems = entry.getValue();
                    for (DynamicObject subItem : subItems) {
                        subItem.set("pushstatus", "1");
                    }

                } else {
                    // Only this branch feeds redInvoiceList, so auto issue covers red invoices but
                    // not red information forms or confirmation bills.
                    redInvoiceList.add(createRedInvoice(matchBill, blueInvoice, entry.getValue(), subItem2ItemMap, relationList));
                    List<DynamicObject> subItems = entry.getValue();
                    for (DynamicObject subItem : subItems) {
                        subItem.set("pushstatus", "1");
                    }

                }
            }
            if (CollectionUtils.isNotEmpty(redConfirmList)) {
                // Saves all red confirmation bills of this bill in one save operation; individual
                // records can fail while others succeed.
                OperationResult result = OperationServiceHelper.executeOperate("save", "sim_red_confirm_bill", redConfirmList.toArray(new DynamicObject[0]), null);
                // A null success list is treated as empty, so every confirmation bill then counts
                // as failed.
                List<Object> successPkIds = result.getSuccessPkIds() == null ? new ArrayList<>(1) : result.getSuccessPkIds();
                // Drops relation rows whose target confirmation bill was not saved. This works
                // because createRedConfirm assigns the id up front and stores it as the relation's
                // target bill id.
                relationList.removeIf(relation -> !successPkIds.contains(relation.gettBillId()));
                List<IOperateInfo> allErrorOrValidateInfo = result.getAllErrorOrValidateInfo();
                Map<Object, String> errMap = new HashMap<>(1);
                if (CollectionUtils.isNotEmpty(allErrorOrValidateInfo)) {
                    // Error messages keyed by primary key, first message kept when one record has
                    // several.
                    errMap = allErrorOrValidateInfo.stream().collect(Collectors.toMap(IOperateInfo::getPkValue, IOperateInfo::getMessage, (v1, v2) -> v1));
                }
                for (DynamicObject redConfirm : redConfirmList) {
                    if (!successPkIds.contains(redConfirm.getLong("id"))) {
                        // Each failed confirmation bill is reported against the match bill's
                        // primary key with the save's message, or a null message when none was
                        // keyed to that id.
                        operationResult.addErrorInfo(new ValidationErrorInfo("", matchBill.getPkValue(), 0, 0,
                                ErrorType.FAIL.getCode(), StringUtils.EMPTY, errMap.get(redConfirm.getLong("id")), ErrorLevel.Error));
                    }
                }

                List<DynamicObject> successList = redConfirmList.stream().filter(redConfirm -> successPkIds.contains(redConfirm.getLong("id"))).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(successList)) {
                    for (DynamicObject redConfirm : successList) {
                        // Rebuilds the invoiceMap key from the original code and number copied
                        // from the blue invoice, which is the same pair that produced the lookup
                        // key.
                        List<DynamicObject> subItems = invoiceMap.get(redConfirm.getString("originalinvoicecode") + "●◆■" + redConfirm.getString("originalinvoiceno"));
                        for (DynamicObject subItem : subItems) {
                            subItem.set("pushstatus", "1");
                        }
                    }
                }

            }
            // 修改推送状态
            NegativeBillMatchHelper.changePushStatus(matchBill);
            // Saved after push statuses change so that both the sub-item flags and the helper's
            // changes are stored.
            ImcSaveServiceHelper.save(matchBill);
            // 发票关系关联
            if (CollectionUtils.isNotEmpty(relationList)) {
                List<DynamicObject> relations = new ArrayList<>(relationList.size());
                for (BillRelationDTO relation : relationList) {
                    // Each DTO is copied by property into a new sim_match_inv_relation object;
                    // fields with no matching property are not filled.
                    DynamicObject relationObj = BusinessDataServiceHelper.newDynamicObject("sim_match_inv_relation");
                    DynamicObjectUtil.bean2DynamicObject(relation, relationObj);
                    relations.add(relationObj);
                }
                ImcSaveServiceHelper.save(relations);
            }
        }
        if (CollectionUtils.isNotEmpty(redInvoiceList)) {
            OperateOption option = this.getOption();
            // Only when the caller set autoIssue to "1" are the ids joined with commas, for
            // example "101,102", for afterExecuteOperationTransaction to load and submit.
            if (option.containsVariable("autoIssue") && "1".equals(option.getVariableValue("autoIssue"))) {
                option.setVariableValue("invoiceIds", redInvoiceList.stream().map(DataEntityBase::getPkValue).map(Object::toString).collect(Collectors.joining(",")));
            }
        }
    }

    /**
     * Builds an unsaved red confirmation bill from the blue invoice header plus one negated row
     * per sub-item, and appends one relation per row. Here it is only called for all-electronic
     * invoice types, and the caller saves it.
     */
    private DynamicObject createRedConfirm(DynamicObject matchBill, DynamicObject blueInvoice, List<DynamicObject> oriItems,
                                           Map<Long, DynamicObject> subItem2ItemMap, List<BillRelationDTO> relationList) {
        DynamicObject redConfirm = BusinessDataServiceHelper.newDynamicObject("sim_red_confirm_bill");
        // Header fields are copied from the blue invoice first, so every set below overrides a
        // copied value.
        DynamicObjectUtil.copyDynamicObject(blueInvoice, redConfirm, false, true, true);
        redConfirm.set("issuetime", null);
        // Id is assigned before saving so relation rows and the success check can refer to it.
        redConfirm.set("id", DBServiceHelper.genGlobalLongId());
        redConfirm.set("issuestatus", "2");

        redConfirm.set("originalinvoicecode", blueInvoice.get("invoicecode"));
        redConfirm.set("originalinvoiceno", blueInvoice.get("invoiceno"));
        redConfirm.set("originalissuetime", blueInvoice.get("issuetime"));
        redConfirm.set("originalinvoiceamount", blueInvoice.get("invoiceamount"));
        redConfirm.set("originaltotaltax", blueInvoice.get("totaltax"));
        redConfirm.set("drawer", matchBill.get("drawer"));
        redConfirm.set("reviewer", matchBill.get("reviewer"));
        redConfirm.set("payee", matchBill.get("payee"));
        redConfirm.set("systemsource", matchBill.get("systemsource"));
        redConfirm.set("billno", matchBill.get("billno"));
        redConfirm.set("createtime", new Date());
        redConfirm.set("remark", matchBill.getString("remark"));
        String invoiceType = matchBill.getString("invoicetype");
        if (!InvoiceUtils.isAllEInvoice(invoiceType)) {
            redConfirm.set("paperflag", "Y");
            if (InvoiceUtils.isNormalInvoice(invoiceType)) {
                redConfirm.set("invoicetype", InvoiceType.ALL_E_NORMAL.getTypeCode());
            } else {
                redConfirm.set("invoicetype", InvoiceType.ALL_E_SPECIAL.getTypeCode());
            }
        }
        redConfirm.set("originalinvoicetype", blueInvoice.get("invoicetype"));
        redConfirm.set("originalEtaxInvoiceNo", blueInvoice.get("alletaxinvoiceno"));
        redConfirm.set("orderno", UUID.next());
        redConfirm.set("hsbz", "0");
        redConfirm.set("ctrlstrategy", "7");
        redConfirm.set("enteridentity", "0");
        redConfirm.set("org", matchBill.get("org"));
        redConfirm.set("useorg", matchBill.get("org"));
        redConfirm.set("createorg", matchBill.get("org"));
        redConfirm.set("uploadstatus", "0");
        redConfirm.set("applicant", "2");
        // The bill's red reason code is converted to the confirmation bill's reason code through
        // the enum lookup.
        redConfirm.set("redreason", RedConfirmBillRedReasonEnum.getCodeByBillCode(matchBill.getString("redreason")));

        redConfirm.set("source", "10");
        // Status is looked up for this table with source "10", matching the source set just above.
        redConfirm.set("status", BillHelper.getBillStatusByTableName("sim_red_confirm_bill", "10"));
        // Final invoice type is the match bill's own invoice type.
        redConfirm.set("invoicetype", matchBill.get("invoicetype"));
        Map<Long, DynamicObject> itemIdMap = getItemIdMap(blueInvoice);
        BigDecimal invoiceAmount = BigDecimal.ZERO;
        BigDecimal totalTax = BigDecimal.ZERO;
        DynamicObjectCollection confirmItems = redConfirm.getDynamicObjectCollection("items");
        // Emptied before adding rows so the entry holds exactly one row per sub-item in oriItems.
        confirmItems.clear();
        for (DynamicObject oriItem : oriItems) {
            DynamicObject confirmItem = confirmItems.addNew();
            // The sub-item's oriitemid names a row of the blue invoice; that row supplies the
            // goods data copied onto the new row.
            DynamicObject invoiceItem = itemIdMap.get(oriItem.getLong("oriitemid"));
            DynamicObjectUtil.copyDynamicObject(invoiceItem, confirmItem, false, true, true);
            // Tax rate code is derived from the blue row's goods code.
            confirmItem.set("taxratecodeid", TaxClassCodeCheckHelper.geTaxCode(invoiceItem.getString("goodscode")));
            confirmItem.set("id", DBServiceHelper.genGlobalLongId());
            confirmItem.set("rowtype", "0");
            confirmItem.set("originseq", oriItem.get("oriitemseq"));
            // Red rows carry negated values. Example: oriitemamount 100.00 and oriitemtax 13.00
            // give amount -100.00, tax -13.00 and taxamount -113.00.
            BigDecimal amount = oriItem.getBigDecimal("oriitemamount").negate();
            confirmItem.set("amount", amount);
            BigDecimal tax = oriItem.getBigDecimal("oriitemtax").negate();
            confirmItem.set("tax", tax);
            confirmItem.set("taxamount", amount.add(tax));
            confirmItem.set("originalinvoiceitemid", oriItem.get("oriitemid"));
            // For a sales-discount reason the row keeps only money values; quantity and both unit
            // prices are forced to zero instead of being derived.
            if (RedConfirmBillRedReasonEnum.SALES_DISCOUNTS.getBillCode().equals(matchBill.getString("redreason"))) {
                confirmItem.set("num", BigDecimal.ZERO);
                confirmItem.set("unitprice", BigDecimal.ZERO);
                confirmItem.set("taxunitprice", BigDecimal.ZERO);
            } else {
                calcUnitPriceAndNum(oriItem, confirmItem);
            }

            // Header totals are the sums of the negated row values. Example: rows of
            // -100.00/-13.00 and -50.00/-6.50 give invoiceamount -150.00 and totaltax -19.50.
            invoiceAmount = invoiceAmount.add(amount);
            totalTax = totalTax.add(tax);
            // Parent entry row of this sub-item, taken from the map built while grouping, supplies
            // the source item id of the relation.
            DynamicObject item = subItem2ItemMap.get(oriItem.getLong("id"));
            BillRelationDTO relation = new BillRelationDTO(matchBill.getLong("id"), matchBill.getString("billno"), item.getLong("id"),
                    redConfirm.getLong("id"), redConfirm.getString("billno"), confirmItem.getLong("id"), amount, tax, confirmItem.getBigDecimal("num"), confirmItem.getBigDecimal("unitprice"), "sim_red_confirm_bill");
            // Records the sub-item id as well, so each relation traces down to the exact sub-item
            // that produced the row.
            relation.setsSubDetailId(oriItem.getLong("id"));
            relationList.add(relation);
        }
        redConfirm.set("invoiceamount", invoiceAmount);
        redConfirm.set("totaltax", totalTax);
        // Total including tax is amount plus tax. Example: -150.00 + -19.50 = -169.50.
        redConfirm.set("totalamount", invoiceAmount.add(totalTax));
        redConfirm.set("invoiceno", "");
        redConfirm.set("issuestatus", "2");
        String drawer = matchBill.getString("drawer");
        // A blank drawer on the match bill leaves whatever drawer value is already on the
        // confirmation bill.
        if (StringUtils.isNotBlank(drawer)) {
            redConfirm.set("drawer", drawer);
        }
        return redConfirm;
    }

    /**
     * Builds and saves a red information form for a special invoice from the blue invoice header
     * plus one negated row per sub-item, appending one relation per row. The save happens here,
     * before the caller marks the sub-items pushed.
     */
    private void createRedInfo(DynamicObject matchBill, DynamicObject blueInvoice, List<DynamicObject> oriItems,
                               Map<Long, DynamicObject> subItem2ItemMap, List<BillRelationDTO> relationList) {
        DynamicObject redInfo = BusinessDataServiceHelper.newDynamicObject("sim_red_info");
        DynamicObjectUtil.copyDynamicObject(blueInvoice, redInfo, false, true, true);
        redInfo.set("id", DBServiceHelper.genGlobalLongId());
        redInfo.set("org", DynamicObjectUtil.getDynamicObjectLongValue(matchBill.get("org")));
        // Code and number are cleared because they were copied from the blue invoice; the blue
        // pair is kept in the original fields instead.
        redInfo.set("invoicecode", null);
        redInfo.set("invoiceno", null);
        redInfo.set("systemsource", matchBill.getString("systemsource"));
        redInfo.set("hsbz", "0");
        redInfo.set("infosource", "10");
        redInfo.set("jqbh", blueInvoice.get("jqbh"));

        redInfo.set("infodate", new Date());
        // Serial number is generated from a device number: the blue invoice's jqbh, or the org's
        // default device when that is blank.
        redInfo.set("infoserialno", RedInfoHelper.generateRedInfoSerialNo(getJqbh(blueInvoice, DynamicObjectUtil.getDynamicObjectLongValue(matchBill.get("org")))));
        redInfo.set("orderno", UUID.next());
        redInfo.set("createtime", new Date());
        redInfo.set("status", "1");

        // The original deduction falls back to 0 when the blue invoice has none.
        redInfo.set("originaldeduction", ObjectUtils.defaultIfNull(blueInvoice.getBigDecimal("deduction"), 0));
        redInfo.set("originalinvoicecode", blueInvoice.get("invoicecode"));
        redInfo.set("originalinvoiceno", blueInvoice.get("invoiceno"));
        redInfo.set("originalissuetime", blueInvoice.get("issuetime"));
        // The remark becomes the apply reason, cut by GBKUtils with a limit of 100.
        redInfo.set("applyreason", GBKUtils.cutGBKString(matchBill.getString("remark"), 100));

        redInfo.set("deduction", blueInvoice.getBigDecimal("deduction"));
        redInfo.set("applicant", RedInfoConstant.ApplicantEnum.SALER.getCode());
        // Applicant tax number is the seller tax number copied from the blue invoice, and the tax
        // org is then looked up from it.
        redInfo.set("applytaxno", redInfo.getString("salertaxno"));
        // A blank inventory mark copied from the blue invoice defaults to "0".
        if (StringUtils.isBlank(redInfo.getString("inventorymark"))) {
            redInfo.set("inventorymark", "0");
        }
        redInfo.set("taxorg", RedInfoHelper.getTaxOrgId(redInfo.getString("applytaxno")));
        redInfo.set("billstatus", BillStatusEnum.NO_APPROVAL_REQUIRED.getCode());

        Map<Long, DynamicObject> itemIdMap = getItemIdMap(blueInvoice);
        DynamicObjectCollection redInfoItems = redInfo.getDynamicObjectCollection("items");
        redInfoItems.clear();
        BigDecimal invoiceAmount = BigDecimal.ZERO;
        BigDecimal totalTax = BigDecimal.ZERO;

        for (DynamicObject oriItem : oriItems) {
            DynamicObject redInfoItem = redInfoItems.addNew();
            DynamicObject invoiceItem = itemIdMap.get(oriItem.getLong("oriitemid"));
            DynamicObjectUtil.copyDynamicObject(invoiceItem, redInfoItem, false, true, true);
            redInfoItem.set("id", DBServiceHelper.genGlobalLongId());
            redInfoItem.set("rowtype", "0");
            BigDecimal amount = oriItem.getBigDecimal("oriitemamount").negate();
            redInfoItem.set("amount", amount);
            BigDecimal tax = oriItem.getBigDecimal("oriitemtax").negate();
            redInfoItem.set("tax", tax);
            redInfoItem.set("taxamount", amount.add(tax));
            // Amount and taxamount are set above because calcUnitPriceAndNum reads both from this
            // row.
            calcUnitPriceAndNum(oriItem, redInfoItem);
            invoiceAmount = invoiceAmount.add(amount);
            totalTax = totalTax.add(tax);
            DynamicObject item = subItem2ItemMap.get(oriItem.getLong("id"));
            BillRelationDTO relation = new BillRelationDTO(matchBill.getLong("id"), matchBill.getString("billno"), item.getLong("id"),
                    redInfo.getLong("id"), redInfo.getString("billno"), redInfoItem.getLong("id"), amount, tax,
                    redInfoItem.getBigDecimal("num"), redInfoItem.getBigDecimal("unitprice"), "sim_red_info");
            relation.setsSubDetailId(oriItem.getLong("id"));
            relationList.add(relation);
        }
        redInfo.set("invoiceamount", invoiceAmount);
        redInfo.set("totaltax", totalTax);
        redInfo.set("totalamount", invoiceAmount.add(totalTax));
        // Submit and audit fields copied from the blue invoice are cleared.
        redInfo.set("submitter", null);
        redInfo.set("submitdate", null);
        redInfo.set("auditor", null);
        redInfo.set("auditdate", null);
        ImcSaveServiceHelper.save(redInfo);

    }

    /**
     * Builds and saves a red invoice from the blue invoice plus one negated row per sub-item,
     * appending one relation per row. It returns the saved object so the caller can gather ids for
     * auto issue.
     */
    private DynamicObject createRedInvoice(DynamicObject matchBill, DynamicObject blueInvoice, List<DynamicObject> oriItems,
                                           Map<Long, DynamicObject> subItem2ItemMap, List<BillRelationDTO> relationList) {
        DynamicObject redInvoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        DynamicObjectUtil.copyDynamicObject(blueInvoice, redInvoice, false, true, true);
        // Applied right after the copy, so every field set below overrides whatever this helper
        // puts on the header.
        AbstractSplitQuantityService.buildMainInvoiceData(redInvoice);
        redInvoice.set("id", DBServiceHelper.genGlobalLongId());
        redInvoice.set("originalinvoicecode", blueInvoice.get("invoicecode"));
        redInvoice.set("originalinvoiceno", blueInvoice.get("invoiceno"));
        redInvoice.set("originalissuetime", blueInvoice.get("issuetime"));
        redInvoice.set("originalinvoicetype", blueInvoice.get("invoicetype"));
        redInvoice.set("issuetype", IssueType.RED_INVOICE.getTypeCode());
        redInvoice.set("orgid", matchBill.get("org"));
        // 提取购销双方地址，电话，银行账号，联系人等信息
        redInvoice.set("buyeraddr", matchBill.get("buyeraddr"));
        redInvoice.set("buyerbank", matchBill.get("buyerbank"));
        redInvoice.set("buyeremail", matchBill.get("buyeremail"));
        redInvoice.set("buyerphone", matchBill.get("buyerphone"));
        redInvoice.set("saleraddr", matchBill.get("saleraddr"));
        redInvoice.set("salerbank", matchBill.get("salerbank"));
        redInvoice.set("drawer", matchBill.get("drawer"));
        redInvoice.set("reviewer", matchBill.get("reviewer"));
        redInvoice.set("payee", matchBill.get("payee"));
        redInvoice.set("systemsource", matchBill.get("systemsource"));
        redInvoice.set("remark", matchBill.get("remark"));
        redInvoice.set("invoicetype", matchBill.get("invoicetype"));
        redInvoice.set("redreason", matchBill.get("redreason"));
        // Bill number is "200_" plus a batch number plus "_0001", and batchbelong keeps the match
        // bill's number.
        redInvoice.set("billno", "200_" + UUID.getBatchNumber() + "_0001");
        redInvoice.set("batchbelong", matchBill.getString("billno"));
        // Status, file, print, download and invalidation fields copied from the blue invoice are
        // reset so the red invoice starts as not issued.
        redInvoice.set("invoicestatus", "");
        redInvoice.set("fileurl", "");
        redInvoice.set("pdffileurl", "");
        redInvoice.set("xmlfileurl", "");
        redInvoice.set("snapshoturl", "");
        redInvoice.set("ofdstatus", "");
        redInvoice.set("checkcode", "");
        redInvoice.set("taxedtype", TaxedTypeEnum.normal.getValue());
        redInvoice.set("invoicecopy", "");
        redInvoice.set("baseinvoicetype", 0);
        redInvoice.set("result", "");
        redInvoice.set("datahash", "");
        redInvoice.set("invalider", "");
        redInvoice.set("invaliddate", null);
        // Remaining and red-able amounts are zero because a red invoice cannot itself be reversed.
        redInvoice.set("remainredamount", BigDecimal.ZERO);
        redInvoice.set("canredtaxamount", BigDecimal.ZERO);
        redInvoice.set("downloadflag", "0");
        redInvoice.set("printflag", "0");
        redInvoice.set("skm", "");
        redInvoice.set("wxid", "");
        redInvoice.set("cardbagstatus", "-1");
        redInvoice.set("reissuestatus", "0");
        redInvoice.set("reorderno", "");
        redInvoice.set("abolishtype", "");
        redInvoice.set("abolishreason", "");
        redInvoice.set("uploadismcstatus", "0");
        // Third serial number takes the orderno present on the red invoice at this point, after
        // the copy and buildMainInvoiceData.
        redInvoice.set("thirdserialno", redInvoice.getString("orderno"));
        redInvoice.set("occupystatus", "0");
        redInvoice.set("modifier", RequestContext.get().getUserId());
        redInvoice.set("modifytime", new Date());
        redInvoice.set("hsbz", "0");
        Map<Long, DynamicObject> itemIdMap = getItemIdMap(blueInvoice);
        BigDecimal invoiceAmount = BigDecimal.ZERO;
        BigDecimal totalTax = BigDecimal.ZERO;
        DynamicObjectCollection redInvoiceItems = redInvoice.getDynamicObjectCollection("items");
        redInvoiceItems.clear();
        for (DynamicObject oriItem : oriItems) {
            DynamicObject redInvoiceItem = redInvoiceItems.addNew();
            DynamicObject invoiceItem = itemIdMap.get(oriItem.getLong("oriitemid"));
            DynamicObjectUtil.copyDynamicObject(invoiceItem, redInvoiceItem, false, true, true);
            redInvoiceItem.set("id", DBServiceHelper.genGlobalLongId());
            redInvoiceItem.set("rowtype", "0");
            BigDecimal amount = oriItem.getBigDecimal("oriitemamount").negate();
            redInvoiceItem.set("amount", amount);
            BigDecimal tax = oriItem.getBigDecimal("oriitemtax").negate();
            redInvoiceItem.set("tax", tax);
            redInvoiceItem.set("taxamount", amount.add(tax));
            redInvoiceItem.set("originalinvoiceitemid", oriItem.get("oriitemid"));
            // Row-level remaining red amount and tax are zero for the same reason as the header
            // values.
            redInvoiceItem.set("itemremainredamount", BigDecimal.ZERO);
            redInvoiceItem.set("itemremainredtax", BigDecimal.ZERO);


            // Must follow the amount and taxamount sets, since the unit-price check reads them
            // from this row.
            calcUnitPriceAndNum(oriItem, redInvoiceItem);
            invoiceAmount = invoiceAmount.add(amount);
            totalTax = totalTax.add(tax);
            DynamicObject item = subItem2ItemMap.get(oriItem.getLong("id"));
            BillRelationDTO relation = new BillRelationDTO(matchBill.getLong("id"), matchBill.getString("billno"), item.getLong("id"),
                    redInvoice.getLong("id"), redInvoice.getString("billno"), redInvoiceItem.getLong("id"), amount, tax,
                    redInvoiceItem.getBigDecimal("num"), redInvoiceItem.getBigDecimal("unitprice"), "sim_vatinvoice");
            relation.setsSubDetailId(oriItem.getLong("id"));
            relationList.add(relation);
        }
        // 负数发票(蓝票是清单,红票项目明细不超过8行) 在替换清单
        if (redInvoiceItems.size() <= 8 && "1".equals(redInvoice.getString("inventorymark"))) {
            // Cleared first and set back to "1" only for a device of equipmenttype "4". Example: 5
            // rows with blue mark "1" and a type "4" device stay "1"; with another type or no
            // device number they become "0"; 9 rows keep the copied mark.
            redInvoice.set("inventorymark", "0");
            String jqbh = getJqbh(blueInvoice, DynamicObjectUtil.getDynamicObjectLongValue(matchBill.get("org")));
            if (StringUtils.isNotBlank(jqbh)) {
                DynamicObject equipment = EquipmentUtil.getEquipmentDynamicObjectByDevNo(jqbh, blueInvoice.getString("salertaxno"));
                if (equipment != null && "4".equals(equipment.getString("equipmenttype"))) {
                    redInvoice.set("inventorymark", "1");
                }
            }
        }
        redInvoice.set("invoiceamount", invoiceAmount);
        redInvoice.set("totaltax", totalTax);
        redInvoice.set("totalamount", invoiceAmount.add(totalTax));
        // Code, number and issue time are cleared so they can be filled in when this red invoice
        // is issued.
        redInvoice.set("invoicecode", "");
        redInvoice.set("invoiceno", "");
        redInvoice.set("issuetime", null);
        redInvoice.set("contraststatus", "10");
        redInvoice.set("buyertype", "4");
        redInvoice.set("mergelable", "");
        ImcSaveServiceHelper.save(redInvoice);

        return redInvoice;
    }

    /**
     * Indexes the blue invoice rows by id; if two rows share an id the first one is kept.
     */
    private Map<Long, DynamicObject> getItemIdMap(DynamicObject blueInvoice) {
        DynamicObjectCollection invoiceItems = blueInvoice.getDynamicObjectCollection("items");
        Map<Long, DynamicObject> itemIdMap = new HashMap<>(invoiceItems.size());
        for (DynamicObject invoiceItem : invoiceItems) {
            itemIdMap.putIfAbsent(invoiceItem.getLong("id"), invoiceItem);
        }
        return itemIdMap;
    }

    /**
     * Precondition: the target row already holds amount and taxamount. Unit prices are copied, and
     * quantity is the negated original quantity. A null or zero quantity skips both adjustments.
     */
    private void calcUnitPriceAndNum(DynamicObject oriItem, DynamicObject redInvoiceOrRedConfirmItem) {
        redInvoiceOrRedConfirmItem.set("unitprice", oriItem.get("oriitemunitprice"));
        redInvoiceOrRedConfirmItem.set("taxunitprice", oriItem.get("oriitemtaxunitprice"));
        BigDecimal num = oriItem.getBigDecimal("oriitemnum").negate();
        redInvoiceOrRedConfirmItem.set("num", num);
        if (!MathUtils.isNullOrZero(num)) {
            BigDecimal unitPrice = redInvoiceOrRedConfirmItem.getBigDecimal("unitprice");
            BigDecimal amount = redInvoiceOrRedConfirmItem.getBigDecimal("amount");
            // When BigDecimalUtil.compare flags quantity times unit price against amount under the
            // DIFF_01 tolerance, quantity is recomputed from amount and unit price.
            if (BigDecimalUtil.compare(BigDecimalUtil.multiply(num, unitPrice), amount, InvoiceConstant.DIFF_01)) {
                // 重新计算数量
                num = UnitPriceHelper.calcPriceOrNum(amount, unitPrice);
                redInvoiceOrRedConfirmItem.set("num", num);
            }
            // Reads the tax unit price after any quantity change, so the check below uses the
            // final quantity.
            BigDecimal taxUnitPrice = redInvoiceOrRedConfirmItem.getBigDecimal("taxunitprice");
            BigDecimal taxAmount = redInvoiceOrRedConfirmItem.getBigDecimal("taxamount");
            // 重新计算含税单价
            if (BigDecimalUtil.compare(BigDecimalUtil.multiply(num, taxUnitPrice), taxAmount, InvoiceConstant.DIFF_01)) {
                redInvoiceOrRedConfirmItem.set("taxunitprice", UnitPriceHelper.calcPriceOrNum(taxAmount, num));
            }
        }
    }

    /**
     * Returns the blue invoice's device number, otherwise the equipment number of the org's
     * default device, otherwise an empty string.
     */
    private String getJqbh(DynamicObject blueInvoice, Long orgId) {
        String jqbh = blueInvoice.getString("jqbh");
        if (StringUtils.isNotBlank(jqbh)) {
            return jqbh;
        } else {
            DynamicObject defaultDev = EquipmentUtil.getDefaultDev(orgId);
            if (defaultDev != null) {
                return defaultDev.getString("equipmentno");
            }
        }
        return "";
    }

    /**
     * Runs after the transaction, and only when beginOperationTransaction stored invoiceIds.
     * Nothing is submitted when the variable is absent or blank.
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        OperateOption option = getOption();
        if (!option.containsVariable("invoiceIds")) {
            return;
        }
        String invoiceIdsStr = option.getVariableValue("invoiceIds");
        if (StringUtils.isNotBlank(invoiceIdsStr)) {
            // Ids are parsed from the comma-joined string written in beginOperationTransaction;
            // any part that is not a valid long makes parseLong throw.
            Object[] invoiceIds = Arrays.stream(invoiceIdsStr.split(",")).map(Long::parseLong).toArray();
            // Only the fields listed here are loaded before the invoices are handed to the issue
            // queue helper.
            DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice",
                    String.join(",", "salertaxno", "jqbh", "orderno", "issuestatus", "result", "issuesource"),
                    new QFilter("id", "in", invoiceIds).toArray());
            IssueInvoiceMqHelper.submitInvoice2MQ(invoices);
        }
    }

}
