/*
 * Picks the handler for an automatic task from a fixed, ordered chain. The static block fills the
 * chain once per class load, first with four built-in handlers and then with any handler classes
 * named in configuration. getIssueInvoice walks the chain in that order and returns the first
 * handler whose supportTask accepts the task.
 */
package kd.imc.sim.schedule.factory;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.sim.schedule.service.BusinessAutoHandle;
import kd.imc.sim.schedule.service.impl.RedConfirmBillAutoConfirmImpl;
import kd.imc.sim.schedule.service.impl.RedConfirmBillAutoDownloadImpl;
import kd.imc.sim.schedule.service.impl.RedConfirmBillAutoIssueImpl;
import kd.imc.sim.schedule.service.impl.RedConfirmBillUpdateImpl;

public class HandleBusinessFacotry {

    private static final Log LOG = LogFactory.getLog(HandleBusinessFacotry.class);

	/**
	 * Insertion order sets priority: an extension is chosen only for tasks that none of the four
	 * built-ins support.
	 */
	private static LinkedHashSet<BusinessAutoHandle> set = new LinkedHashSet<>();


	static {
		set.add(new RedConfirmBillAutoIssueImpl());
		set.add(new RedConfirmBillAutoDownloadImpl());
		set.add(new RedConfirmBillUpdateImpl());
		set.add(new RedConfirmBillAutoConfirmImpl());
        // 加载配置中的扩展处理类
        try {
            Map<String, String> value = ImcConfigUtil.getValue(CacheKeyEnum.BDM_AUTO_TASK_CLASS.getConfigType());
            for (Map.Entry<String, String> entry : value.entrySet()) {
                String classFullName = entry.getValue();
                if (StringUtils.isNotBlank(classFullName)) {
                    // Each configured value must name a BusinessAutoHandle class with an
                    // accessible no-argument constructor.
                    BusinessAutoHandle extHandler = (BusinessAutoHandle) Class.forName(classFullName).newInstance();
                    set.add(extHandler);
                }
            }
        } catch (Exception e) {
            LOG.error(String.format("getExtInstanceFail:%s", e.getMessage()), e);
        }
	}

    public static BusinessAutoHandle getIssueInvoice(DynamicObject autoTask) {
        for (BusinessAutoHandle handle : set) {
            try {
                if (handle.supportTask(autoTask)) {
                    return handle;
                }
            } catch (Exception ex) {
                // An exception from supportTask is logged and the next handlers are still tried.
                LOG.error(String.format("supportTaskFail:%s", ex.getMessage()), ex);
            }
        }
        // Reached when no handler matched, including when every supportTask threw.
        return null;
    }

}
