/*
 * Reads no-code runtime metadata rows through the metadata database route and turns them into a
 * map, a soft-delete flag or a tree of column descriptions. getRuntimeMeta fetches and parses the
 * JSON held in the fdata column, and getFieldTree takes that map's "FieldTree" list and converts
 * each entry through parseColumnInfo, which recurses into each entry's option "children".
 * isSoftDeleted runs a similar query of its own, but only after the per-form soft-delete setting
 * allows it, and its answer is looked up through ThreadCache under a key built from the form id.
 */
package kd.bos.nocode.utils;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.RuntimeMetaType;

public class NcRuntimeMetaUtil {

    private NcRuntimeMetaUtil() {
        //do nothing
    }


    public static Map<String, Object> getRuntimeMeta(String formId) {
        // The extra "FKEY = fnumber" condition limits the match to rows whose key equals their own
        // number, so the form id must match both columns.
        final String readSql = "select fdata from T_META_ENTITY where FTYPE = ? and FKEY = ? and FKEY = fnumber";
        SqlParameter typeParam = new SqlParameter("FTYPE", Types.INTEGER, RuntimeMetaType.NOCODE.getValue());
        SqlParameter keyParam = new SqlParameter("FKEY", Types.VARCHAR, formId);
        ResultSetHandler<Map<String, Object>> action = row -> {
            // Only the first row is read; no match yields an empty map, which getFieldTree tests
            // with isEmpty before reading any key.
            if (row.next()) {
                String dataStr = row.getString("fdata");
                return SerializationUtils.fromJsonString(dataStr, Map.class);
            } else {
                return Collections.emptyMap();
            }
        };
        return DB.query(DBRoute.meta, readSql, new SqlParameter[]{typeParam, keyParam}, action);

    }

    public static boolean isSoftDeleted(String refFormId) {
        // The ThreadCache key is "nc.SoftDeleted." plus the form id, and the lambda supplies the
        // value for it.
        return ThreadCache.get("nc.SoftDeleted."+refFormId, ()->{

            // When soft delete is not enabled for this form the answer is false without any
            // database query.
            if(!NcAppVersionUtil.isEnableSoftDeleteByForm(refFormId))return false;

            String sql = "select fdata from t_meta_entity where fnumber = ? and fkey = ? and ftype = ? ";

            return DB.query(DBRoute.meta, sql, new kd.bos.db.SqlParameter[] {
                    new kd.bos.db.SqlParameter(":fnumber",Types.VARCHAR,refFormId),
                    new kd.bos.db.SqlParameter(":fkey",Types.VARCHAR,refFormId),
                    new kd.bos.db.SqlParameter(":ftype", Types.INTEGER, RuntimeMetaType.NOCODE.getValue())
            }, resultSet -> {
                if(resultSet.next()) {
                    String dataStr = resultSet.getString("fdata");
                    // No row, blank fdata or a missing "isSoftDeleted" key all give false;
                    // otherwise the value's string form is parsed, so true or "TRUE" gives true
                    // and any other text gives false.
                    if(StringUtils.isBlank(dataStr)) return false;
                    Map<String, Object> dataMap = SerializationUtils.fromJsonString(dataStr, Map.class);
                    Object isSoftDeletedObj = dataMap.get("isSoftDeleted");
                    if(isSoftDeletedObj == null) return  false;
                    return Boolean.parseBoolean(isSoftDeletedObj.toString());
                }
                return false;
            });
        });


    }

    public static List<ShowColumnInfo> getFieldTree(String formId){
        Map<String, Object> data = getRuntimeMeta(formId);

        if (data.isEmpty()) {
            return Collections.emptyList();
        }

        List<Map<String, Object>> fieldTreeMapList = (List<Map<String, Object>>) data.get("FieldTree");
        if(fieldTreeMapList==null||fieldTreeMapList.isEmpty()){
            return Collections.emptyList();
        }
        // A top-level entry that is neither a ShowColumnInfo nor a Map becomes a null element in
        // the returned list.
        return fieldTreeMapList.stream().map(f->NcRuntimeMetaUtil.parseColumnInfo(f)).collect(Collectors.toList());

    }


    /**
     * An existing ShowColumnInfo is returned as is, a Map is copied field by field into a new one,
     * and anything else gives null.
     */
    private static ShowColumnInfo parseColumnInfo(Object obj){
        if(obj instanceof ShowColumnInfo){
            return (ShowColumnInfo)obj;
        }
        if(obj instanceof Map){
            Map<String,Object> map = (Map<String,Object>)obj;
            ShowColumnInfo info = new ShowColumnInfo();
            info.setId((String)map.get("id"));
            info.setCaption((String)map.get("caption"));
            info.setType((String)map.get("type"));
            info.setTypeCaption((String)map.get("typeCaption"));
            info.setVisible((Boolean) map.get("visible"));
            info.getOption().putAll((Map)map.get("option"));
            if(info.getOption().containsKey("children")){
                ArrayList list = (ArrayList) info.getOption().get("children");
                // Children are converted only when the first element is a Map; for example, option
                // children [{id:a},{id:b}] become two ShowColumnInfo objects, null results are
                // dropped here, and a list that already holds ShowColumnInfo objects is left
                // unchanged.
                if(!list.isEmpty()&&list.get(0) instanceof Map){
                    List<ShowColumnInfo> newInfos = new ArrayList<>(list.size());
                    for(Object o : list){

                        ShowColumnInfo newInfo =  parseColumnInfo(o);
                        if(newInfo!=null){
                            newInfos.add(newInfo);
                        }
                    }
                    info.getOption().put("children",newInfos);
                }
            }
            return info;
        }
        return null;
    }


}
