/*
 * Tests RuleServiceHelper's delete and clone of the rules stored for forms, reading rules back
 * with a query ordered by name. Each rule's expression holds a relation form id, so a clone can be
 * checked for whether that id was moved to the matching target.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.nocode.TestHost;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class RuleServiceHelperTest {

    /**
     * Expression template in which %s is the related form id.
     */
    private static final String REL = "{\"valueType\":2,\"value\":{\"relationFormId\":\"%s\"}}";

    private static DynamicObjectCollection rules(String formId) {
        return QueryServiceHelper.query("bos_nocode_rule", "name,expression,creater,modifier,createdate",
                new QFilter("formid", "=", formId).toArray(), "name");
    }

    private static void rule(String formId, String name, String ruleType, String relationFormId) {
        // creater and modifier 7 and createdate 1000 ms let the clone test tell which fields are
        // reset and which are copied.
        TestHost.save("bos_nocode_rule", "formid", formId, "name", name, "ruletype", ruleType,
                "expression", String.format(REL, relationFormId), "creater", 7L, "modifier", 7L, "createdate", new Date(1000L));
    }

    @Test
    void delRulesDeletesTheRulesOfTheListedFormsOnly() {
        rule("5001", "a", "1", "");
        rule("5002", "b", "1", "");
        rule("5003", "c", "1", "");
        // The rules of every listed form are deleted, and the rules of other forms stay.
        RuleServiceHelper.delRules("5001", "5002");
        assertEquals(0, rules("5001").size() + rules("5002").size());
        assertEquals(1, rules("5003").size());
    }

    @Test
    void cloneRulesCopiesEachRuleToItsTargetAndRepointsClonedRelations() {
        TestHost.login(500001L, "i5");
        rule("5011", "a", "1", "5013");
        rule("5011", "b", "1", "5099");
        rule("5013", "c", "0", "5011");
        Map<String, String> map = new HashMap<>();
        map.put("5011", "5012");
        map.put("5013", "5014");
        // Each key is a source form, and its value is the target form that receives the copies.
        RuleServiceHelper.cloneRules(map);

        DynamicObjectCollection copies = rules("5012");
        assertEquals(2, copies.size());
        DynamicObject a = copies.get(0);
        // Rule a pointed at 5013, which is also cloned, so its copy points at 5013's target, 5014.
        assertEquals(String.format(REL, "5014"), a.getString("expression"));
        // Creator and modifier become the logged-in user, while the create date is copied.
        assertEquals(500001L, a.getLong("creater"));
        assertEquals(500001L, a.getLong("modifier"));
        assertEquals(new Date(1000L), a.getDate("createdate"));
        // 5099 is not a cloned form, so that relation is kept as it is.
        assertEquals(String.format(REL, "5099"), copies.get(1).getString("expression"));
        assertEquals(String.format(REL, "5011"), rules("5014").get(0).getString("expression"));
        // The source rules stay in place.
        assertEquals(2, rules("5011").size());

        // A source with no rules gives its target none.
        RuleServiceHelper.cloneRules("5098", "5097");
        assertEquals(0, rules("5097").size());
    }
}
