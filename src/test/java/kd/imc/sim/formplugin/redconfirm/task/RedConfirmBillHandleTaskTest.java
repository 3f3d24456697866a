/*
 * Runs RedConfirmBillHandleTask over red confirm bills and checks the feedback it posts: counts,
 * message text, progress steps, cleared batchstatus and the release of per-tax-number cache keys.
 * Each run() reloads DATA and seeds both keys, so the key left behind shows which one the task
 * dropped.
 */
package kd.imc.sim.formplugin.redconfirm.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.standin.Host;
import kd.bos.standin.Platform;
import kd.imc.sim.common.dto.RedConfirmBillHandleRequest;
import kd.imc.sim.formplugin.redconfirm.RedConfirmBillListPlugin;
import org.junit.jupiter.api.Test;

class RedConfirmBillHandleTaskTest {

    /**
     * Bill 1 is applied for by the buyer ("1") and bill 2 by the seller; both start with
     * batchstatus "1".
     */
    private static final String DATA = "{\"context\":{\"userId\":\"1\",\"orgId\":1},\"sim_red_confirm_bill\":["
            + "{\"id\":1,\"salertaxno\":\"S\",\"buyertaxno\":\"B\",\"applicant\":\"1\",\"batchstatus\":\"1\"},"
            + "{\"id\":2,\"salertaxno\":\"S\",\"buyertaxno\":\"B\",\"applicant\":\"0\",\"batchstatus\":\"1\"}]}";

    private static Map<String, Object> run(String opKey, Object... pks) {
        Host.load(DATA);
        // Each key is a tax number followed by batchSyncOperate; getApplyTaxNo picks B for bill 1
        // and S for bill 2.
        Platform.CACHE.put("BbatchSyncOperate", "1");
        Platform.CACHE.put("SbatchSyncOperate", "1");
        RedConfirmBillHandleRequest request = new RedConfirmBillHandleRequest();
        request.setPks(pks);
        request.setOpKey(opKey);
        request.setOpDescription("提交中");
        new RedConfirmBillHandleTask().execute(RequestContext.get(), Collections.singletonMap("request", request));
        // Returns the first feedback record the task posted.
        return Platform.TASKS.get(0);
    }

    @Test
    void countsMessagesAndCleanUp() {
        // Pk 404 has no row, so it fails with the not-exist reason while bills 1 and 2 succeed,
        // giving 2 and 1.
        Map<String, Object> feedback = run("submit", 1, 404, 2);
        Map<?, ?> data = (Map<?, ?>) feedback.get("customdata");
        assertEquals(Boolean.TRUE, data.get("success"));
        assertEquals(2, data.get("succesNum"));
        assertEquals(1, data.get("failNum"));
        assertEquals("红字确认单提交成功:2条，失败:1条,失败原因：sim_red_confirm_bill 404 does not exist;", data.get("errMsg"));
        List<?> progress = (List<?>) feedback.get("progress");
        // The progress reports number four, and the last one reaches 100.
        assertEquals(4, progress.size());
        assertEquals(100, ((Map<?, ?>) progress.get(3)).get("progress"));
        Platform.rows("sim_red_confirm_bill").forEach(b -> assertNull(b.get("batchstatus")));
        // The first bill is applied for by the buyer: only the buyer's key goes.
        assertEquals(Collections.singleton("SbatchSyncOperate"), Platform.CACHE.keySet());

        // Bill 2 is applied for by the seller, so only the S key is released.
        data = (Map<?, ?>) run("submit", 2).get("customdata");
        assertEquals(0, data.get("failNum"));
        assertEquals("红字确认单提交成功:1条，失败:0条", data.get("errMsg"));
        assertEquals(Collections.singleton("BbatchSyncOperate"), Platform.CACHE.keySet());

        // an operation that removes the bill still lets its key go
        data = (Map<?, ?>) run("delete", 1).get("customdata");
        assertEquals(1, data.get("succesNum"));
        assertEquals(Collections.singleton("SbatchSyncOperate"), Platform.CACHE.keySet());
    }

    @Test
    void dispatchFromList() {
        Host.load(DATA);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("sim_red_confirm_bill");
        RedConfirmBillListPlugin plugin = new RedConfirmBillListPlugin();
        plugin.setView(IFormView.open(parameter, null));
        RedConfirmBillHandleRequest request = new RedConfirmBillHandleRequest();
        request.setPks(new Object[] {1L});
        request.setOpKey("submit");
        request.setOpDescription("提交中");
        // The list plugin's close callback hands the task result back, so the list shows the
        // summary as a success notification and refreshes.
        RedConfirmBillHandleTask.dispatchTask(plugin, request);
        assertEquals("红字确认单提交成功:1条，失败:0条", plugin.getView().getNotifications().get(0).get("message"));
        assertEquals("success", plugin.getView().getNotifications().get(0).get("type"));
        assertTrue(plugin.getView().getOperations().contains("refresh"));
    }
}
