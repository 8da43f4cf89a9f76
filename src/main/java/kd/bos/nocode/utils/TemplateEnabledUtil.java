/*
 * Reads and writes a template-enabled switch stored as text in the fsimplenumber column of one
 * fixed t_meta_bizcloud row on the meta database route.
 */
package kd.bos.nocode.utils;

import java.sql.Types;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class TemplateEnabledUtil {

    /**
     * 是否启用模板
     * @return fsimplenumber 为 "true" 时返回 true
     */
    public static boolean isEnableTemplate() {
        final SqlParameter[] sqlParas = {
                new SqlParameter("FID", Types.VARCHAR,"2HGKCE94QELW")
        };
        final String sql = "select FID, fsimplenumber from t_meta_bizcloud where FID = ? ";
        String simpleNumber = DB.query(DBRoute.meta, sql, sqlParas, rs -> {
            String sc = null;
            // If several rows matched, the last one read wins; with no row the result stays null.
            while (rs.next()) {
                sc = rs.getString("fsimplenumber");
            }
            return sc;
        });
        // Only the exact, case-sensitive text "true" enables templates; null, blank, "TRUE" or any
        // other value yields false.
        if(StringUtils.isNotBlank(simpleNumber) && "true".equals(simpleNumber)){
            return true;
        }
        return false;
    }

    /**
     * 设置是否启用模板
     * @param simpleNumber： "true" 启用 ；  其他值不启用
     */
    public static void setEnableTemplate(String simpleNumber) {
        final String sqlU = "update t_meta_bizcloud set fsimplenumber = ? where fid = ?";
        DB.execute(DBRoute.meta, sqlU, new SqlParameter[]{new SqlParameter("fsimplenumber",Types.VARCHAR,simpleNumber),new SqlParameter("FID",Types.VARCHAR,"2HGKCE94QELW")});
    }
}
