// Stand-in for the host's MetadataDao: designer metadata documents (id, number, JSON) kept in table t_meta_formdesign.
package kd.bos.metadata.dao;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.dao.converter.FormMetadataConverter;

public class MetadataDao {

    private MetadataDao() {
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return one("select fid from t_meta_formdesign where fnumber = ?", number);
    }

    public static String getNumberById(String id) {
        return one("select fnumber from t_meta_formdesign where fid = ?", id);
    }

    public static boolean checkNumber(String number) {
        return getIdByNumber(number, MetaCategory.Form) != null;
    }

    /**
     * The document of the form with this id, or null; the names in it are in the document's own language.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> loadDesignerMetadata(String id, String lang) {
        String data = one("select fdata from t_meta_formdesign where fid = ?", id);
        return data == null ? null : SerializationUtils.fromJsonString(data, Map.class);
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        Map<String, Object> data = loadDesignerMetadata(id, null);
        return data == null ? null : new FormMetadataConverter().convertTo(data);
    }

    private static String one(String sql, String value) {
        return DB.query(DBRoute.meta, sql, new SqlParameter[] {new SqlParameter("value", Types.VARCHAR, value)},
                rs -> rs.next() ? rs.getString(1) : null);
    }
}
