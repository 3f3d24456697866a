// Example of the auto-task handler factory: for each auto task, HandleBusinessFacotry.getIssueInvoice finds the
// handler among the built-in handlers and the extension classes configured in imc_config (type bdm_auto_task_class).
// After mvn -B verify: java -cp "target/classes:target/lib/*" examples/AutoTaskHandlers.java examples/data.json
import java.nio.file.Files;
import java.nio.file.Paths;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Host;
import kd.imc.sim.schedule.factory.HandleBusinessFacotry;
import kd.imc.sim.schedule.service.BusinessAutoHandle;

public class AutoTaskHandlers {

    public static void main(String[] args) throws Exception {
        Host.load(new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));
        for (DynamicObject task : BusinessDataServiceHelper.load("bdm_auto_task", "number,businesstype", new QFilter[0], "number")) {
            BusinessAutoHandle handle = HandleBusinessFacotry.getIssueInvoice(task);
            System.out.println(task.getString("number") + " " + task.getString("businesstype") + ": "
                    + (handle == null ? "none" : handle.getClass().getName()));
        }
    }
}
