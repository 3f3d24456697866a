// Stand-in for the business platform: runs a job's task at once, then calls back the plug-in with the ended task's info.
package kd.bos.schedule.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

public class JobForm {

    /**
     * Shows no progress form here, whereas the platform opens one over the parent view and calls
     * back when it closes.
     */
    public static void dispatch(JobFormInfo jobFormInfo, IFormView parentView) {
        JobInfo jobInfo = jobFormInfo.getJobInfo();
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setId(java.util.UUID.randomUUID().toString());
        taskInfo.setJobId(jobInfo.getId());
        CloseCallBack callBack = jobFormInfo.getCloseCallBack();
        // The task class is looked up where the classes of the plug-in that dispatched it are.
        ClassLoader loader = (callBack == null ? jobFormInfo : callBack.getPlugin()).getClass().getClassLoader();
        try {
            AbstractTask task = (AbstractTask) Class.forName(jobInfo.getTaskClassname(), true, loader).newInstance();
            task.execute(RequestContext.get(), jobInfo.getParams());
            Object data = task.getFeedback().get("customdata");
            taskInfo.setData(data == null ? null : SerializationUtils.toJsonString(data));
            taskInfo.setStatus("COMPLETED");
        } catch (ReflectiveOperationException | RuntimeException e) {
            e.printStackTrace();
            taskInfo.setStatus("FAILED");
        }
        taskInfo.setTaskEnd(true);
        if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            AbstractFormPlugin plugIn = (AbstractFormPlugin) callBack.getPlugin();
            Map<String, Object> returnData = new HashMap<>();
            returnData.put("taskinfo", SerializationUtils.toJsonString(taskInfo));
            plugIn.getView().fire(plugIn, p -> p.closedCallBack(new ClosedCallBackEvent(parentView, callBack.getActionId(), returnData)));
        }
    }
}
