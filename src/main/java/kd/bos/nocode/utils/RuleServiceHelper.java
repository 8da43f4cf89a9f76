/*
 * Deletes and copies form rules stored in the bos_nocode_rule entity, matched on their formid
 * field. The varargs and single-pair overloads wrap their arguments and delegate to the
 * collection-based and map-based methods. Copying loads the rules of the source forms and clones
 * each one. Each copy is pointed at its mapped target form and stamped with the current user.
 * Relation form references in the expression JSON are remapped through the same map, and all
 * copies are saved in one batch.
 */
package kd.bos.nocode.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class RuleServiceHelper {
    private final static Log log = LogFactory.getLog(RuleServiceHelper.class);

    private static final String EXPRESSION = "expression";
    public static final String RELATION_FORM_ID = "relationFormId";

    /************************* 删除规则 **************************/
    public static void delRules(String... formIds) {
        delRules(Arrays.asList(formIds));
    }

    public static void delRules(Collection<String> formIds) {
        // Removes each rule whose formid is in the collection; rules of other forms are left
        // alone.
        QFilter filter = new QFilter("formid", "in", formIds);
        DeleteServiceHelper.delete("bos_nocode_rule", new QFilter[] { filter });
    }

    /************************* 复制规则 **************************/
    public static void cloneRules(String oid, String nid) {
        HashMap<String, String> map = new HashMap<>();
        map.put(oid, nid);
        cloneRules(map);
    }

    public static void cloneRules(Map<String, String> formIdRefMap) {
        // An empty map returns at once, so no load or save is issued.
        if (!formIdRefMap.isEmpty()) {
            QFilter filter = new QFilter("formid", "in", formIdRefMap.keySet());
            String selectFields = "id,name,formid,expression,depfldkeys,trueaction,affectfldkeys,creater,modifier,createdate,modifydate,ruletype,valuetype";
            DynamicObject[] collections = BusinessDataServiceHelper.load("bos_nocode_rule", selectFields, new QFilter[] { filter });
            List<DynamicObject> list = new ArrayList<>();
            for (DynamicObject collection : collections) {
                DynamicObject clone = (DynamicObject) OrmUtils.clone(collection, false, true);
                // The filter uses the map's keys, so each loaded rule's formid is a key and the
                // lookup yields its target form.
                clone.set("formid", formIdRefMap.get(clone.getString("formid")));
                clone.set("creater", RequestContext.get().getCurrUserId());
                clone.set("modifier", RequestContext.get().getCurrUserId());
                // The copy keeps the source rule's creation date, while creator and modifier
                // become the current user.
                clone.set("createdate", collection.get("createdate"));
                String expression = collection.getString(EXPRESSION);
                // Only rules whose ruletype is not "0" and whose expression is not blank have
                // their expression inspected; all others are saved as cloned.
                if (!"0".equals(clone.get("ruletype")) && !StringUtils.isBlank(expression)) {
                    @SuppressWarnings("all")
                    Map<String, Object> expressionMap = (Map<String, Object>) SerializationUtils.fromJsonString(expression, Map.class);
                    Integer valueType = (Integer) expressionMap.get("valueType");
                    // Only an expression whose valueType is 2 carries a value object with a
                    // relationFormId to remap.
                    if (valueType != null && valueType == 2) {
                        Map<String, Object> valueMap = (Map<String, Object>) expressionMap.get("value");
                        String relationFormId = (String) valueMap.get("relationFormId");
                        if (StringUtils.isNotEmpty(relationFormId)) {
                            String newFormId = formIdRefMap.get(relationFormId);
                            // Example: with the map {A→B, C→D}, a rule of form A whose
                            // relationFormId is C is saved under B with relationFormId D; a
                            // relation form E absent from the map stays E.
                            valueMap.put("relationFormId", StringUtils.isBlank(newFormId) ? relationFormId : newFormId);
                            clone.set(EXPRESSION, SerializationUtils.toJsonString(expressionMap));
                        }
                    }
                    list.add(clone);
                } else {
                    list.add(clone);
                }
            }
            // Nothing is saved when the source forms have no rules.
            if (!list.isEmpty()) {
                SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
            }
        }
    }
}
