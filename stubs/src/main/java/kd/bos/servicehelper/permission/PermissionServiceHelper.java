// Stand-in for the business platform: the permission service, granted by rows of perm_userperm (user, org, entity, permitem).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Platform;

public class PermissionServiceHelper {

    /** The ids of the organisations where the user holds the permission item on the entity. */
    public static List<Long> getAllPermOrgs(long userId, String entityNum, String permItemId) {
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject row : Platform.rows("perm_userperm")) {
            if (Platform.same(row.get("user"), userId) && entityNum.equals(row.getString("entity"))
                    && permItemId.equals(row.getString("permitem"))) {
                orgs.add(row.getLong("org"));
            }
        }
        return orgs;
    }
}
