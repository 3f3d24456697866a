// Example of the red confirm list's batch dispatch: the list hands a batch of bills to
// RedConfirmBillHandleTask.dispatchTask, the job runs the operation on each bill, and the list shows the job's end.
// After mvn -B verify: java -cp "target/classes:target/lib/*" examples/RedConfirmBillDispatch.java examples/data.json
import java.nio.file.Files;
import java.nio.file.Paths;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.standin.Host;
import kd.bos.standin.Platform;
import kd.imc.sim.common.dto.RedConfirmBillHandleRequest;
import kd.imc.sim.formplugin.redconfirm.RedConfirmBillListPlugin;
import kd.imc.sim.formplugin.redconfirm.task.RedConfirmBillHandleTask;

public class RedConfirmBillDispatch {

    public static void main(String[] args) throws Exception {
        Host.load(new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("sim_red_confirm_bill");
        RedConfirmBillListPlugin list = new RedConfirmBillListPlugin();
        list.setView(IFormView.open(parameter, null));
        // 99999 is not stored: its operation fails.
        RedConfirmBillHandleRequest request = new RedConfirmBillHandleRequest();
        request.setPks(new Object[] {90001L, 99999L, 90002L});
        request.setOpKey("submit");
        request.setOpDescription("提交中");
        RedConfirmBillHandleTask.dispatchTask(list, request);
        System.out.println("notifications: " + list.getView().getNotifications());
        System.out.println("operations: " + list.getView().getOperations());
        for (DynamicObject bill : Platform.rows("sim_red_confirm_bill")) {
            System.out.println(bill.getString("billno") + " batchstatus: " + bill.get("batchstatus"));
        }
    }
}
