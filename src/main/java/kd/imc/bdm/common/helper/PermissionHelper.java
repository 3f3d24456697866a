package kd.imc.bdm.common.helper;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;

/**
 * Permission checks of the current user.
 */
public class PermissionHelper {

    /**
     * Throws when the current user holds the item on the plug-in's entity in no organisation.
     */
    public static void checkPermission(AbstractFormPlugin plugin, ImcPermItemEnum item) {
        String entity = plugin.getView().getFormShowParameter().getFormId();
        if (PermissionServiceHelper.getAllPermOrgs(userId(), entity, item.getPermItemId()).isEmpty()) {
            throw new KDBizException(String.format("无“%s”权限，请联系管理员", item.getName()));
        }
    }

    /**
     * Whether the current user holds the item on the entity in the organisation.
     */
    public static boolean checkOrgPermission(AbstractFormPlugin plugin, ImcPermItemEnum item, String entity, Long orgId) {
        return PermissionServiceHelper.getAllPermOrgs(userId(), entity, item.getPermItemId()).contains(orgId);
    }

    private static long userId() {
        return Long.parseLong(RequestContext.get().getUserId());
    }
}
