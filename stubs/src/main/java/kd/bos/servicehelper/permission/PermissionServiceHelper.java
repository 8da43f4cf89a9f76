// Stand-in for the host's PermissionServiceHelper: admins are the bos_user records with isadmin true; a user has an
// item on an entity when one of his roles (the no-code permission store) grants it.
package kd.bos.servicehelper.permission;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.RecordStore;
import kd.bos.servicehelper.permission.nocode.NoCodePermissionServiceHelper;

public class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static boolean isAdminUser(long uid) {
        DynamicObject user = RecordStore.get("bos_user", uid);
        return user != null && Boolean.TRUE.equals(user.get("isadmin"));
    }

    /**
     * orgId null: in any org (the store keeps no per-org grants).
     */
    public static boolean checkPermission(long uid, Long orgId, String entityNumber, String permItemId) {
        return NoCodePermissionServiceHelper.getPermItems(uid, entityNumber).contains(permItemId);
    }
}
