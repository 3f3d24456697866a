/*
 * Checks how the factory picks the handler for an automatic task by its business type. Built-in
 * red confirmation handlers win, handlers named in configuration rows of type bdm_auto_task_class
 * serve what remains, and a type nobody supports gives null. The configuration is loaded into the
 * host once before all tests. Rows of another type, and classes that do not exist, must not break
 * the lookup.
 */
package kd.imc.sim.schedule.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Host;
import kd.imc.sim.schedule.service.BusinessAutoHandle;
import kd.imc.sim.schedule.service.impl.RedConfirmBillAutoConfirmImpl;
import kd.imc.sim.schedule.service.impl.RedConfirmBillAutoDownloadImpl;
import kd.imc.sim.schedule.service.impl.RedConfirmBillAutoIssueImpl;
import kd.imc.sim.schedule.service.impl.RedConfirmBillUpdateImpl;

class HandleBusinessFacotryTest {

    /** The configured extension: serves "ext" tasks and would serve update tasks too. */
    public static class ExtHandle implements BusinessAutoHandle {
        @Override
        public boolean supportTask(DynamicObject autoTask) {
            // Claiming "redconfirm_update" as well lets the test show that a built-in handler is
            // still chosen ahead of a configured one.
            return "ext".equals(autoTask.getString("businesstype")) || "redconfirm_update".equals(autoTask.getString("businesstype"));
        }
    }

    @BeforeAll
    static void configure() {
        // The factory reads its configuration once, when the class is first used.
        Host.load("{\"imc_config\":[{\"id\":50901,\"type\":\"other\",\"key\":\"c\",\"value\":\"no.such.Other\"},"
                + "{\"id\":50902,\"type\":\"bdm_auto_task_class\",\"key\":\"a\",\"value\":\"" + ExtHandle.class.getName() + "\"},"
                + "{\"id\":50903,\"type\":\"bdm_auto_task_class\",\"key\":\"b\",\"value\":\"no.such.Handle\"}]}");
        // This first lookup must follow Host.load, so that the factory's one-time read sees the
        // three rows above.
        HandleBusinessFacotry.getIssueInvoice(task("ext"));
    }

    private static DynamicObject task(String businessType) {
        // Only businesstype is set, the one field the tests vary.
        DynamicObject task = new DynamicObject("bdm_auto_task");
        task.set("businesstype", businessType);
        return task;
    }

    @Test
    void builtInHandlerOfEachBusiness() {
        // Each of the three built-in business types maps to its own handler class.
        assertEquals(RedConfirmBillAutoIssueImpl.class, HandleBusinessFacotry.getIssueInvoice(task("redconfirm_autoissue")).getClass());
        assertEquals(RedConfirmBillAutoDownloadImpl.class, HandleBusinessFacotry.getIssueInvoice(task("redconfirm_autodownload")).getClass());
        assertEquals(RedConfirmBillAutoConfirmImpl.class, HandleBusinessFacotry.getIssueInvoice(task("redconfirm_autoconfirm")).getClass());
    }

    @Test
    void configuredClassOrderAndNoHandler() {
        // Built-ins come first, the configured class serves the rest, loaded once; a class that
        // cannot be loaded is only logged.
        assertEquals(RedConfirmBillUpdateImpl.class, HandleBusinessFacotry.getIssueInvoice(task("redconfirm_update")).getClass());
        BusinessAutoHandle ext = HandleBusinessFacotry.getIssueInvoice(task("ext"));
        assertEquals(ExtHandle.class, ext.getClass());
        // The same instance comes back on a second lookup, so the configured class is created once
        // and reused.
        assertSame(ext, HandleBusinessFacotry.getIssueInvoice(task("ext")));
        // Neither a built-in nor a configured handler claims this type. The unloadable classes in
        // the configuration cause no exception here.
        assertNull(HandleBusinessFacotry.getIssueInvoice(task("redconfirm_other")));
    }
}
