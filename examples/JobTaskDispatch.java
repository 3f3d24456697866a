// Example of a job task class (AbstractJobTask): a list plug-in dispatches it with dispatchTask, and its
// closedCallBack hands the job's end to dispatchTaskCloseCallback, which notifies the list (and refreshes it on success).
// After mvn -B verify: java -cp "target/classes:target/lib/*" examples/JobTaskDispatch.java examples/data.json
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Host;
import kd.bos.standin.Platform;
import kd.imc.sim.schedule.AbstractJobTask;

public class JobTaskDispatch {

    /** Clears the batch status of the requested red confirm bills; fails when one of them is not stored. */
    public static class ClearBatchStatusTask extends AbstractJobTask {
        @Override
        public void execute(RequestContext context, Map<String, Object> params) {
            List<?> pks = (List<?>) params.get("request");
            DynamicObject[] bills = BusinessDataServiceHelper.load("sim_red_confirm_bill", "batchstatus", new QFilter("id", "in", pks).toArray());
            for (DynamicObject bill : bills) {
                bill.set("batchstatus", null);
            }
            SaveServiceHelper.update(bills);
            Map<String, Object> data = new HashMap<>();
            data.put("success", bills.length == pks.size());
            data.put("errMsg", String.format("cleared %s of %s bills", bills.length, pks.size()));
            feedbackCustomdata(data);
        }
    }

    /** Hands the job's end to the job task class. */
    public static class ListPlugin extends AbstractListPlugin {
        @Override
        public void closedCallBack(ClosedCallBackEvent e) {
            if ("dispatchTask".equals(e.getActionId())) {
                AbstractJobTask.dispatchTaskCloseCallback(this, e.getReturnData());
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Host.load(new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("sim_red_confirm_bill");
        ListPlugin list = new ListPlugin();
        list.setView(IFormView.open(parameter, null));
        // 99999 is not stored: the first job fails, the second succeeds.
        new ClearBatchStatusTask().dispatchTask(list, Arrays.asList(90001L, 99999L), "clear batch status");
        new ClearBatchStatusTask().dispatchTask(list, Arrays.asList(90002L), "clear batch status");
        System.out.println("notifications: " + list.getView().getNotifications());
        System.out.println("operations: " + list.getView().getOperations());
        for (DynamicObject bill : Platform.rows("sim_red_confirm_bill")) {
            System.out.println(bill.getString("billno") + " batchstatus: " + bill.get("batchstatus"));
        }
    }
}
