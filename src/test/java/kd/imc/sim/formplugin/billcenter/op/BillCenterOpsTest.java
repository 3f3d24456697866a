/*
 * Runs the confirmissue and giftreceiptcreate operations on sim_isomerism_bill rows built from
 * JSON text, then checks which ids succeed and the message each failing id gets. bill() builds one
 * bill, load() stores a list of them, and run() executes an operation and folds the result into a
 * map keyed by pk.
 */
package kd.imc.sim.formplugin.billcenter.op;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.Host;

class BillCenterOpsTest {

    /**
     * Unpushed amount, tax and quantity equal the product and invoicable values (60, 6, 1), so
     * this row passes every row check; the tests break one field with replace.
     */
    private static final String ROW = "{'invoicable_switch':'1','unpushamount':60,'product_amount':60,'avg_amount':60,"
            + "'unpushtax':6,'tax_amount':6,'unpushnum':1,'product_quantity':1}";

    /**
     * A paid and invoiced 60, equal to total_amount 60, so the payment sum check passes.
     */
    private static final String PAY = "{'pay_amount':60,'is_invoiced':'1'}";

    /**
     * Only bill 5 gets org 101, so combining it with an org-100 bill gives two organizations.
     */
    private static String bill(int id, String pays, String... rows) {
        return "{'id':" + id + ",'billno':'B" + id + "','org':{'id':" + (id == 5 ? 101 : 100) + "},'total_amount':60,"
                + "'sim_isomerism_pay_data':[" + pays + "],'sim_isomerism_item_data':[" + String.join(",", rows) + "]}";
    }

    private static Map<Object, String> run(String opKey, Object... ids) {
        OperationResult result = OperationServiceHelper.executeOperate(opKey, "sim_isomerism_bill", ids, null);
        Map<Object, String> errors = new HashMap<>();
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            // Messages for the same pk are concatenated, so a bill with several failures keeps all
            // of them.
            errors.merge(info.getPkValue(), info.getMessage(), String::concat);
        }
        // The key "ok" holds the success pk list as text, for example "[1]", and cannot clash with
        // the Long pks.
        errors.put("ok", result.getSuccessPkIds().toString());
        return errors;
    }

    private static void load(String... bills) {
        Host.load(("{'sim_isomerism_bill':[" + String.join(",", bills) + "]}").replace('\'', '"'));
    }

    @Test
    void confirmIssue() {
        // Bill 2's rows are either already pushed or not invoicable, bill 3 has no rows, and bill
        // 4 mixes orgs 100 and 101 across its rows.
        String row = "{'orgid':100,'rowpushstatus':'0','invoicable_switch':'1'}";
        load(bill(1, "", row), bill(2, "", row.replace("'0'", "'1'"), row.replace("'1'}", "'0'}")), bill(3, ""),
                bill(4, "", row, row.replace("100", "{'id':101}")), bill(5, "", row));
        Map<Object, String> errors = run("confirmissue", 1L, 2L, 3L, 4L);
        assertEquals("[1]", errors.get("ok"));
        assertEquals("单据编号[B2]的账单没有商品明细信息，无法开票。", errors.get(2L));
        assertTrue(errors.get(3L).contains("没有商品明细信息"));
        assertEquals("单据编号[B4]存在多个组织，不允许进入工作台处理。", errors.get(4L));
        // Bill 1 (org 100) and bill 5 (org 101) selected together: the multi-org message lands on
        // 1 while 5 still succeeds.
        errors = run("confirmissue", 1L, 5L);
        assertEquals("[5]", errors.get("ok"));
        assertEquals("当前所选账单存在多个组织，不允许进入工作台处理。", errors.get(1L));
    }

    @Test
    void giftReceiptFirstBrokenRule() {
        String off = "{'invoicable_switch':'0','unpushamount':-1}";
        // Bill 1 passes even with a row switched off from invoicing and an uninvoiced payment of
        // 5, so both are left out of its checks.
        load(bill(1, PAY + ",{'pay_amount':5,'is_invoiced':'0'}", off, ROW), bill(2, ""),
                bill(3, "{'pay_amount':30,'is_invoiced':'1'},{'pay_amount':30}", ROW), bill(4, PAY),
                bill(5, PAY, off, ROW.replace("'unpushamount':60", "'unpushamount':0")),
                bill(6, PAY, ROW.replace("'product_amount':60", "'product_amount':61")),
                bill(7, PAY, ROW.replace("'avg_amount':60", "'avg_amount':61")),
                bill(8, PAY, ROW, ROW.replace("'tax_amount':6", "'tax_amount':7")),
                bill(9, PAY, ROW.replace("'product_quantity':1", "'product_quantity':2")), bill(10, PAY, ROW, ROW));
        // Bills 2 to 10 each break one rule, and each message must start with that rule. For
        // example, bill 6's product_amount 61 against unpushamount 60 fails row 1, and bill 10's
        // two rows of 60 fail against a header total of 60.
        Map<Object, String> errors = run("giftreceiptcreate", 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L);
        assertEquals("[1]", errors.get("ok"));
        String[] expected = {"B2支付明细为空", "B3支付明细汇总金额与账单总金额不等", "B4商品明细为空", "B5第2行可下推金额小于0",
            "B6第1行可下推金额不等于商品金额", "B7第1行可下推金额不等于可开票金额", "B8第2行可下推税额不等于可开票税额",
            "B9第1行可下推数量不等于可开票数量", "B10账单单头总金额"};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(errors.get((long) i + 2).startsWith("单据编号" + expected[i]), errors.get((long) i + 2));
        }
    }
}
