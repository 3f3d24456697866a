/*
 * Lets a list plugin run the calling subclass as a realtime background job, then reports the job's
 * result when its form closes. dispatchTask builds and dispatches the job and registers a close
 * callback under the action id "dispatchTask". dispatchTaskCloseCallback reads the finished task's
 * result map from that callback's data and shows a notification.
 */
package kd.imc.sim.schedule;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * @Deacription 异步调度任务抽象类
 */
public abstract class AbstractJobTask extends AbstractTask {

    /**
     * The request object is the job's only parameter, stored under "request". The job runs as the
     * current user, whose id must parse as a long.
     */
    public void dispatchTask(AbstractListPlugin listPlugin, Object request, String description) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId(listPlugin.getView().getFormShowParameter().getAppId());
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setName(description);
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setRunByUserId(Long.parseLong(RequestContext.get().getUserId()));
        // Uses the runtime class, so the scheduler runs the concrete subclass that called this
        // method, not AbstractJobTask.
        jobInfo.setTaskClassname(this.getClass().getName());
        Map<String, Object> params = new HashMap<>();
        params.put("request", request);
        jobInfo.setParams(params);
        JobFormInfo formInfo = new JobFormInfo(jobInfo);
        formInfo.setCloseCallBack(new CloseCallBack(listPlugin, "dispatchTask"));
        formInfo.setCanBackground(true);
        formInfo.setTimeout(3600);
        JobForm.dispatch(formInfo, listPlugin.getView());
    }

    /**
     * Expects returnData to be a map holding a serialized TaskInfo under "taskinfo"; if that value
     * is blank or absent, nothing is shown.
     */
    public static void dispatchTaskCloseCallback(AbstractListPlugin listPlugin, Object returnData) {
        //调度任务的回调.
        Map<String, Object> result = (Map) returnData;
        String taskInfoStr = (String) result.get("taskinfo");
        if (StringUtils.isBlank(taskInfoStr)) {
            return;
        }
        TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
        // Only an ended task that left result data is handled; that data is parsed as a JSON map
        // with "success" and "errMsg" keys.
        if (taskInfo.isTaskEnd() && StringUtils.isNotBlank(taskInfo.getData())) {
            Map<String, Object> data = SerializationUtils.fromJsonString(taskInfo.getData(), Map.class);

            Boolean success = (Boolean) data.get("success");

            // On success, errMsg is shown as the success text and the list reruns "refresh"; on
            // failure, only a tip is shown.
            if (success) {
                // 成功之后直接刷新，并提示
                listPlugin.getView().showSuccessNotification((String) data.get("errMsg"));
                listPlugin.getView().invokeOperation("refresh");
            } else {
                listPlugin.getView().showTipNotification((String) data.get("errMsg"));
            }

        }
    }

}
