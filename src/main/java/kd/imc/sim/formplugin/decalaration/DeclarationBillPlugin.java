/*
 * Adds declaration-collection actions to a bill list. The collectbill item checks the collect
 * permission and opens the collect dialog, and collectquery opens the collect record page. When
 * the collect dialog closes, closedCallBack parses the JSON response it returned and shows either
 * a count summary or the error message. The list is refreshed only when some bills were found.
 */
package kd.imc.sim.formplugin.decalaration;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.util.ViewUtil;
import kd.imc.sim.common.dto.bgd.response.BgdCollectResponse;

/**
 * 报关单插件
 */
public class DeclarationBillPlugin extends AbstractListPlugin {

    /**
     * 采集报关单
     */
    public static final String COLLECT_BILL = "collectbill";

    /**
     * 查询采集记录
     */
    public static final String COLLECT_QUERY = "collectquery";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(COLLECT_BILL);
        this.addClickListeners(COLLECT_BILL);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();

        switch (itemKey) {
            //采集报关单
            case COLLECT_BILL:
                PermissionHelper.checkPermission(this, ImcPermItemEnum.IMC_BGD_COLLECT);
                // The action id equals the form id, and closedCallBack matches on it below to
                // handle this dialog's result.
                ViewUtil.openDialog(this, null, "sim_collect_declar_bill", "sim_collect_declar_bill");
                break;
            //采集记录
            case COLLECT_QUERY:
                ViewUtil.openDialog(this, null, "sim_collect_record_page", "sim_collect_record_page");
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();
        switch (actionId) {
            case "sim_collect_declar_bill":
                // Blank return data, such as when the dialog closes without a successful collect,
                // is ignored.
                if (StringUtils.isNotBlank(returnData)) {
                    BgdCollectResponse response = JSONObject.parseObject((String) returnData, BgdCollectResponse.class);
                    if (ErrorType.SUCCESS.getCode().equals(response.getErrorCode())) {
                        String description;
                        // The total adds the new, updated and failed counts. For example, 3 new, 2
                        // updated and 1 failed gives 6, reported as 5 succeeded and 1 failed.
                        int totalNum = response.getNewBgdNums() + response.getUpdateNums() + response.getFailedBgdNums();
                        if (totalNum == 0) {
                            description = "所选时间范围未查询到报关单";
                        } else {
                            description = String.format("本次采集成功：%s条报关单，采集失败：%s条单据",
                                    response.getNewBgdNums() + response.getUpdateNums(),
                                    response.getFailedBgdNums());
                            // The list is refreshed only when at least one bill came back, so new
                            // and updated rows appear.
                            this.getView().invokeOperation("refresh");
                        }
                        this.getView().showSuccessNotification(description, 5000);
                    } else {
                        this.getView().showErrorNotification(response.getErrorMsg());
                    }
                }
                break;
            default:
        }
    }


}
