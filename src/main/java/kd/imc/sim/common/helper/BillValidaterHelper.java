package kd.imc.sim.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.dto.BillCheckProcessDto;

/**
 * Checks whether invoice requests (sim_original_bill) can be invoiced.
 */
public class BillValidaterHelper {

    /**
     * Whether the request can be invoiced: it needs a buyer name and items, each with a goods name and an
     * amount that is not zero. A failure gives the reason, or is thrown when throwException is set.
     */
    public static ApiResult validBillInvoice(DynamicObject bill, boolean throwException, BillCheckProcessDto process) {
        String message = null;
        if (StringUtils.isBlank(bill.getString("buyername"))) {
            message = "购方名称不能为空";
        } else if (bill.getDynamicObjectCollection("items").isEmpty()) {
            message = "开票明细不能为空";
        } else {
            for (DynamicObject item : bill.getDynamicObjectCollection("items")) {
                if (StringUtils.isBlank(item.getString("goodsname")) || item.getBigDecimal("amount").signum() == 0) {
                    message = String.format("第%s行明细的商品名称或金额为空", item.getString("seq"));
                    break;
                }
            }
        }
        if (message == null) {
            return ApiResult.success(bill.getPkValue());
        }
        if (throwException) {
            throw new KDBizException(message);
        }
        return ApiResult.fail(String.format("单据[%s]%s", bill.getString("billno"), message));
    }
}
