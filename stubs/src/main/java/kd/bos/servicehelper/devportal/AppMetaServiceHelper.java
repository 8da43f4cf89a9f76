// Stand-in for the host's AppMetaServiceHelper: an app's metadata from t_meta_bizapp and its menus in
// t_meta_menuruntime, or built from the app record and its unit records.
package kd.bos.servicehelper.devportal;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.devportal.AppMetadata;

public class AppMetaServiceHelper {

    private AppMetaServiceHelper() {
    }

    /**
     * Null when no app has this id. A group menu's blank form id is handed on as no form id.
     */
    public static AppMetadata loadAppMetadataById(String appId) {
        SqlParameter[] params = {new SqlParameter("fappid", Types.VARCHAR, appId)};
        boolean exists = DB.query(DBRoute.meta, "select fid from t_meta_bizapp where fid = ?", params, rs -> rs.next());
        if (!exists) {
            return null;
        }
        List<AppMenuElement> menus = DB.query(DBRoute.meta,
                "select fid, fparentid, fformid, fformnumber from t_meta_menuruntime where fappid = ? order by fid", params, rs -> {
                    List<AppMenuElement> list = new ArrayList<>();
                    while (rs.next()) {
                        list.add(new AppMenuElement(rs.getString(1), rs.getString(2), StringUtils.trimToNull(rs.getString(3)), rs.getString(4)));
                    }
                    return list;
                });
        return new AppMetadata(appId, menus, Collections.emptyList());
    }

    /**
     * The first record is the app, the others its units; an app built this way has no menus yet.
     */
    public static AppMetadata convertDynamicObjectsToAppMetadata(DynamicObject[] objects) {
        List<DynamicObject> units = new ArrayList<>(Arrays.asList(objects).subList(1, objects.length));
        return new AppMetadata(objects[0].getString("id"), new ArrayList<>(), units);
    }
}
