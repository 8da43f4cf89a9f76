// Stand-in for the host's AppMetadataCache: an app's runtime menus, read from t_meta_menuruntime.
package kd.bos.entity;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class AppMetadataCache {

    private AppMetadataCache() {
    }

    public static List<AppMenuInfo> getAppMenusInfoByAppId(String appId) {
        return DB.query(DBRoute.meta, "select fformid, fformnumber from t_meta_menuruntime where fappid = ? order by fid",
                new SqlParameter[] {new SqlParameter("fappid", Types.VARCHAR, appId)}, rs -> {
                    List<AppMenuInfo> menus = new ArrayList<>();
                    while (rs.next()) {
                        menus.add(new AppMenuInfo(rs.getString(1), rs.getString(2)));
                    }
                    return menus;
                });
    }
}
