/*
 * Checks the round trip of a job task started from a list plugin. The feedback data a task reports
 * becomes a notification on the view, together with a list refresh. Close callbacks that carry no
 * finished task add nothing. EchoTask turns its request into that feedback, and ListPlugin passes
 * the view's close callback back to AbstractJobTask.
 */
package kd.imc.sim.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.standin.Host;
import org.junit.jupiter.api.Test;

class AbstractJobTaskTest {

    /** Reports the request's "ok" as its success. */
    public static class EchoTask extends AbstractJobTask {
        @Override
        public void execute(RequestContext context, Map<String, Object> map) {
            Map<String, Object> data = new HashMap<>();
            // The map given to dispatchTask is read here under the key "request", so its "ok"
            // value becomes the reported success.
            data.put("success", ((Map<?, ?>) map.get("request")).get("ok"));
            data.put("errMsg", "done");
            feedbackCustomdata(data);
        }
    }

    public static class ListPlugin extends AbstractListPlugin {
        @Override
        public void closedCallBack(ClosedCallBackEvent e) {
            // Only the "dispatchTask" action is forwarded; other closing forms leave the
            // notifications alone.
            if ("dispatchTask".equals(e.getActionId())) {
                AbstractJobTask.dispatchTaskCloseCallback(this, e.getReturnData());
            }
        }
    }

    @Test
    void dispatchAndCallback() {
        // Gives the request context a user and an org before the view is opened.
        Host.load("{\"context\":{\"userId\":\"1\",\"orgId\":1}}");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("any_list");
        ListPlugin plugin = new ListPlugin();
        IFormView view = IFormView.open(parameter, null);
        plugin.setView(view);
        new EchoTask().dispatchTask(plugin, Collections.singletonMap("ok", false), "echo");
        new EchoTask().dispatchTask(plugin, Collections.singletonMap("ok", true), "echo");
        // The failed run is expected to show a "tip" and the successful one a "success" carrying
        // errMsg. There is a single "refresh" after two runs, so the failed run refreshes nothing.
        assertEquals("tip", view.getNotifications().get(0).get("type"));
        assertEquals("success", view.getNotifications().get(1).get("type"));
        assertEquals("done", view.getNotifications().get(1).get("message"));
        assertEquals(Collections.singletonList("refresh"), view.getOperations());

        // Ignored: no taskinfo, and a task that has not ended.
        AbstractJobTask.dispatchTaskCloseCallback(plugin, new HashMap<>());
        TaskInfo running = new TaskInfo();
        running.setData("{\"success\":true,\"errMsg\":\"x\"}");
        AbstractJobTask.dispatchTaskCloseCallback(plugin, Collections.singletonMap("taskinfo", SerializationUtils.toJsonString(running)));
        // Still two notifications, so neither ignored callback added one.
        assertEquals(2, view.getNotifications().size());
    }
}
