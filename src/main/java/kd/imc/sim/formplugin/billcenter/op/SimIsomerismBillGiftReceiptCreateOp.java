/*
 * Checks bills before a receipt code is generated for them by comparing the header total, the
 * invoiced payment lines and the invoicable goods lines. The validator hands each bill to
 * checkBill, which throws a business exception at the first failed rule. The validator turns that
 * exception into an error message on that bill, so each bill reports at most one problem and the
 * other bills are still checked. The rules run in a fixed order: payment lines are present,
 * invoiced payments sum to the total, goods lines are present, each line's remaining values equal
 * its invoicable values, and the remaining amounts sum to the total.
 */
package kd.imc.sim.formplugin.billcenter.op;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

import org.apache.commons.collections.CollectionUtils;

public class SimIsomerismBillGiftReceiptCreateOp extends AbstractOperationServicePlugIn {

    /**
     * Loads the header, goods-line and payment-line fields that checkBill reads.
     */
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("giftbillno");
        e.getFieldKeys().add("giftstatus");
        e.getFieldKeys().add("total_amount");
        e.getFieldKeys().add("sim_isomerism_item_data.unpushamount");
        e.getFieldKeys().add("sim_isomerism_item_data.unpushtax");
        e.getFieldKeys().add("sim_isomerism_item_data.unpushnum");
        e.getFieldKeys().add("sim_isomerism_item_data.invoicable_switch");
        e.getFieldKeys().add("sim_isomerism_item_data.product_amount");
        e.getFieldKeys().add("sim_isomerism_item_data.avg_amount");
        e.getFieldKeys().add("sim_isomerism_item_data.tax_amount");
        e.getFieldKeys().add("sim_isomerism_item_data.product_quantity");
        e.getFieldKeys().add("sim_isomerism_pay_data.pay_amount");
        e.getFieldKeys().add("sim_isomerism_pay_data.is_invoiced");
    }


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.dataEntities;
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject bill = dataEntity.getDataEntity();
                    try {
                        checkBill(bill);
                    } catch (KDBizException ex) {
                        addErrorMessage(dataEntity, ex.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Throws on the first broken rule and returns normally when the bill passes all of them; it
     * reads only the bill passed in and keeps no state of its own.
     */
    public void checkBill(DynamicObject bill) {
        // 校验支付明细非空
        DynamicObjectCollection payItems = bill.getDynamicObjectCollection("sim_isomerism_pay_data");
        if (CollectionUtils.isEmpty(payItems)) {
            throw new KDBizException(ResManager.loadKDString("单据编号%s支付明细为空，不能生成小票码。", "SimIsomerismBillGiftReceiptCreateOp_0", "imc-sim-formplugin",
                    bill.getString("billno")));
        }
        // 校验公式: SUM(可开票支付明细.支付金额) = 账单总金额，若为不等，则不允许生成小票码
        BigDecimal totalPayAmount = BigDecimal.ZERO;
        // Only payment lines with is_invoiced set to "1" count. With invoiced lines of 60 and 40
        // and an uninvoiced line of 10, the sum is 100, which matches a total of 100.
        for (DynamicObject payItem : payItems) {
            if ("1".equals(payItem.getString("is_invoiced"))) {
                totalPayAmount = totalPayAmount.add(payItem.getBigDecimal("pay_amount"));
            }
        }
        // compareTo ignores scale, so 100.00 and 100 count as equal here and in every comparison
        // below.
        if (totalPayAmount.compareTo(bill.getBigDecimal("total_amount")) != 0) {
            throw new KDBizException(ResManager.loadKDString("单据编号%s支付明细汇总金额与账单总金额不等，不能生成小票码。",
                    "SimIsomerismBillGiftReceiptCreateOp_1", "imc-sim-formplugin",
                    bill.getString("billno")));
        }
        // 商品明细校验
        // 商品明细不能为空
        DynamicObjectCollection billItems = bill.getDynamicObjectCollection("sim_isomerism_item_data");
        if (CollectionUtils.isEmpty(billItems)) {
            throw new KDBizException(ResManager.loadKDString("单据编号%s商品明细为空，不能生成小票码。", "SimIsomerismBillGiftReceiptCreateOp_2", "imc-sim-formplugin",
                    bill.getString("billno")));
        }
        // SUM(可开票明细.unpushamount) = total_amount
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (int i = 0; i < billItems.size(); i++) {
            DynamicObject billItem = billItems.get(i);
            // Lines without invoicable_switch set to "1" are skipped entirely: they add nothing to
            // the sum and get none of the per-line checks.
            if ("1".equals(billItem.getString("invoicable_switch"))) {
                // 可下推金额、税额、数量须与商品金额、可开票金额、可开票税额、可开票数量一致，否则不允许生成小票码
                int index = i + 1;
                // The row number in the messages is the line's 1-based position among all goods
                // lines, so skipped lines still count toward it.
                BigDecimal unPushAmount = billItem.getBigDecimal("unpushamount");
                // The amount is added to the running total before the per-line checks run. Because
                // any failing check throws, the total is only compared once every invoicable line
                // has passed.
                totalAmount = totalAmount.add(unPushAmount);
                BigDecimal unPushTax = billItem.getBigDecimal("unpushtax");
                BigDecimal unPushNum = billItem.getBigDecimal("unpushnum");
                // A zero amount is rejected as well as a negative one.
                if (unPushAmount.compareTo(BigDecimal.ZERO) <= 0 ) {
                    throw new KDBizException(String.format(ResManager.loadKDString("单据编号%1$s第%2$s行可下推金额小于0，不能生成小票码。", "SimIsomerismBillGiftReceiptCreateOp_7", "imc-sim-formplugin"), bill.getString("billno"), index));
                }
                if (unPushAmount.compareTo(billItem.getBigDecimal("product_amount")) != 0) {
                    throw new KDBizException(String.format(ResManager.loadKDString("单据编号%1$s第%2$s行可下推金额不等于商品金额，不能生成小票码。", "SimIsomerismBillGiftReceiptCreateOp_8", "imc-sim-formplugin"), bill.getString("billno"), index));
                }
                if (unPushAmount.compareTo(billItem.getBigDecimal("avg_amount")) != 0) {
                    throw new KDBizException(String.format(ResManager.loadKDString("单据编号%1$s第%2$s行可下推金额不等于可开票金额，不能生成小票码。", "SimIsomerismBillGiftReceiptCreateOp_3", "imc-sim-formplugin"), bill.getString("billno"), index));
                }
                if (unPushTax.compareTo(billItem.getBigDecimal("tax_amount")) != 0) {
                    throw new KDBizException(String.format(ResManager.loadKDString("单据编号%1$s第%2$s行可下推税额不等于可开票税额，不能生成小票码。", "SimIsomerismBillGiftReceiptCreateOp_4", "imc-sim-formplugin"), bill.getString("billno"), index));
                }
                if (unPushNum.compareTo(billItem.getBigDecimal("product_quantity")) != 0) {
                    throw new KDBizException(String.format(ResManager.loadKDString("单据编号%1$s第%2$s行可下推数量不等于可开票数量，不能生成小票码。", "SimIsomerismBillGiftReceiptCreateOp_5", "imc-sim-formplugin"), bill.getString("billno"), index));
                }
            }
        }
        // With invoicable lines of 30 and 70 and a header total of 100, the sum passes; one more
        // invoicable line of 10 would make it 110 and fail. Together with the payment check above,
        // this ties the header total, the invoiced payments and the remaining amounts to one
        // figure.
        if (totalAmount.compareTo(bill.getBigDecimal("total_amount")) != 0) {
            throw new KDBizException(ResManager.loadKDString("单据编号%s账单单头总金额、商品明细金额之和、可开票支付金额、账单可下推金额之和，四种金额不一致，请点击工作台开票。",
                    "SimIsomerismBillGiftReceiptCreateOp_6",
                    "imc-sim-formplugin", bill.getString("billno")));
        }
    }
}
