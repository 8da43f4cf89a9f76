// Stand-in for the host's DBVersion: the platform database's version, read from t_meta_dbversion.
package kd.bos.entity;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class DBVersion {

    private DBVersion() {
    }

    public static String getVer() {
        return DB.query(DBRoute.meta, "select fver from t_meta_dbversion", null, rs -> rs.next() ? rs.getString(1) : null);
    }
}
