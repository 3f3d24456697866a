package kd.imc.sim.formplugin.redconfirm;

import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.imc.sim.schedule.AbstractJobTask;

/**
 * 红字确认单列表插件
 */
public class RedConfirmBillListPlugin extends AbstractListPlugin {

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // The batch job reports its end under this action id.
        if ("dispatchTaskRedConfirm".equals(e.getActionId())) {
            AbstractJobTask.dispatchTaskCloseCallback(this, e.getReturnData());
        }
    }
}
