/*
 * Clicks the two toolbar items of sim_split_amount_unittest and one unknown key. Each known item
 * must open its split form as a modal, with the sim_process_custom_split_amount close callback and
 * the cacheBill and requestJson params; the unknown key must open nothing.
 */
package kd.imc.sim.formplugin.invoicecountract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.standin.Host;
import kd.bos.standin.Platform;

class SplitAmountUnitTestPluginTest {

    @Test
    void itemsOpenTheSplitDialogs() {
        Host.load("{}");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("sim_split_amount_unittest");
        IFormView view = IFormView.open(parameter, null);
        String[][] cases = {{"baritemap", "sim_bill_split_by_amount"}, {"baritemap1", "sim_split_amount_auto"}, {"other", null}};
        for (String[] c : cases) {
            // The count before the click is the index the new view lands at, and an unchanged
            // count shows that nothing opened.
            int opened = Platform.VIEWS.size();
            view.fire(p -> p.itemClick(new ItemClickEvent(view, c[0])));
            if (c[1] == null) {
                assertEquals(opened, Platform.VIEWS.size());
                continue;
            }
            FormShowParameter shown = Platform.VIEWS.get(opened).getFormShowParameter();
            assertEquals(c[1], shown.getFormId());
            assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
            assertEquals("sim_process_custom_split_amount", shown.getCloseCallBack().getActionId());
            assertTrue(shown.getCustomParams().get("cacheBill").toString().contains("INV_20211218141047128"));
            assertTrue(shown.getCustomParams().get("requestJson").toString().contains("imc_split_by_amount"));
        }
    }
}
