/*
 * Runs one operation over a batch of red confirmation bills as a background job. The list plugin
 * calls dispatchTask with a request that holds bill ids, an operation key, a description and an
 * account. Later, execute applies the operation to one bill at a time, reporting progress and then
 * a summary map to the dispatching view. Whether the loop finishes or throws, the finally block
 * clears batchstatus on the loaded bills and removes the cache entry built from the applicant tax
 * number plus "batchSyncOperate".
 */
package kd.imc.sim.formplugin.redconfirm.task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.OperationConstant;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.sim.common.dto.RedConfirmBillHandleRequest;
import kd.imc.sim.formplugin.redconfirm.RedConfirmBillListPlugin;
import kd.imc.sim.formplugin.redconfirm.helper.RedConfirmBillHelper;

public class RedConfirmBillHandleTask extends AbstractTask {
    private static Log LOGGER = LogFactory.getLog(RedConfirmBillHandleTask.class);

    /**
     * Builds a realtime job that runs as the current user and carries the request under the key
     * "request". It then shows a job form on the list view that can move to the background, and
     * the list plugin gets the close callback "dispatchTaskRedConfirm".
     */
    public static void dispatchTask(RedConfirmBillListPlugin listPlugin, RedConfirmBillHandleRequest request) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId(listPlugin.getView().getFormShowParameter().getAppId());
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setName("红字确认单批量异步处理");
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setTaskClassname(RedConfirmBillHandleTask.class.getName());
        // Long.parseLong throws NumberFormatException when the context user id is not a decimal
        // number, so nothing is dispatched in that case.
        jobInfo.setRunByUserId(Long.parseLong(RequestContext.get().getUserId()));
        Map<String, Object> params = new HashMap<>();
        params.put("request", request);
        jobInfo.setParams(params);
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        CloseCallBack callBack = new CloseCallBack(listPlugin, "dispatchTaskRedConfirm");
        jobFormInfo.setCloseCallBack(callBack);
        jobFormInfo.setCanBackground(true);
        // The timeout is passed as 10*60, which is 600.
        jobFormInfo.setTimeout(10*60);
        JobForm.dispatch(jobFormInfo, listPlugin.getView());
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("RedConfirmBillHandleTaskStart");
        // The params value is round-tripped through JSON, so whatever form it arrives in is
        // rebuilt as a RedConfirmBillHandleRequest.
        RedConfirmBillHandleRequest redConfirmBillHandleRequest = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(map.get("request")), RedConfirmBillHandleRequest.class);
        Object[] sourcePks = redConfirmBillHandleRequest.getPks();
        String operateName = redConfirmBillHandleRequest.getOpDescription();
        // The result messages use the description with every "中" character removed, while the
        // first progress message uses it unchanged.
        String realOpName=operateName.replace("中","");
        // The tax number for the cache key comes from the first bill, read before the operation can remove it.
        DynamicObject[] bills = BusinessDataServiceHelper.load("sim_red_confirm_bill", String.join(",", "salertaxno", "buyertaxno", "applicant"),
                new QFilter("id", "in", sourcePks).toArray());
        // With no bills found the prefix is "", so the key removed at the end is just
        // "batchSyncOperate".
        String applyTaxNo = bills.length == 0 ? "" : RedConfirmBillHelper.getApplyTaxNo(bills[0]);
        try {
            String opKey = redConfirmBillHandleRequest.getOpKey();
            feedbackProgress(0, String.format("红字确认单%s", operateName), null);
            // 总条数
            int totalNum = sourcePks.length;
            // 成功条数
            int successNum = 0;
            // 失败原因
            StringBuilder failReason=new StringBuilder();
            // A single option object, carrying the account variable, is shared by every per-bill
            // call.
            OperateOption option = OperateOption.create();
            option.setVariableValue("account", redConfirmBillHandleRequest.getAccount());
            for (int i = 0; i < sourcePks.length; i++) {
                Object workbillid = sourcePks[i];
                // 逐条执行操作
                OperationResult operationResult = OperationServiceHelper.executeOperate(opKey, "sim_red_confirm_bill", new Object[]{workbillid}, option);
                if (null != operationResult && operationResult.isSuccess()) {
                    ++successNum;
                } else if (null!=operationResult) {
                    LOGGER.info(String.format("处理失败：%s", OperationConstant.getErrorMsg(operationResult)));
                    String errorMsg = OperationConstant.getErrorMsg(operationResult);
                    failReason.append(errorMsg).append(";");
                }
                // Integer percentage after each bill. For 3 bills this gives 33, 66, then 100.
                // With zero ids the loop never runs, so there is no division by zero.
                int process = (i + 1) * 100 / totalNum;
                String message = String.format("正在处理第%s个红字确认单，共%s个红字确认单", i + 1, totalNum);
                feedbackProgress(process, message, new HashMap());
            }
            Map<String, Object> resultMap = new HashMap<>();
            // 成功条数
            resultMap.put("success", Boolean.TRUE);
            resultMap.put("succesNum", successNum);
            // 存在失败时附带失败原因
            if (totalNum - successNum != 0) {
                resultMap.put("errMsg", String.format("红字确认单%s成功:%s条，失败:%s条,失败原因：%s", realOpName, successNum, totalNum - successNum,failReason.toString()));
            }else {
                resultMap.put("errMsg", String.format("红字确认单%s成功:%s条，失败:%s条", realOpName, successNum, totalNum - successNum));
            }

            // 失败条数
            resultMap.put("failNum", totalNum - successNum);
            feedbackCustomdata(resultMap);

        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("success", Boolean.FALSE);
            resultMap.put("errMsg", String.format("红字确认单%s失败:%s", realOpName, e.getMessage()));
            feedbackCustomdata(resultMap);
        } finally {
            // This block runs after both success and exception, so the bills are not left with a
            // batchstatus value and the cache entry is always removed.
            String selectFields = String.join(",", "batchstatus", "salertaxno", "buyertaxno","applicant");
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("sim_red_confirm_bill", selectFields, new QFilter("id", "in", sourcePks).toArray());
            for (DynamicObject dynamicObject : dynamicObjects) {
                dynamicObject.set("batchstatus", null);
            }
            SaveServiceHelper.update(dynamicObjects);
            //remove 缓存
            CacheHelper.remove(applyTaxNo+"batchSyncOperate");
        }
    }
}
