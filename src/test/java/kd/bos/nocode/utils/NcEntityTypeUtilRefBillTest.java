/*
 * Exercises building the reference-bill choices of a no-code app: the forms of the current app,
 * forms of other apps that role permissions apply to app A, and a tree that also lists platform
 * entity forms grouped by cloud and app. seed() writes apps, runtime menu rows, designer form
 * rows, role permissions and entity objects once for all tests, using raw SQL for the app and menu
 * tables and TestHost saves for the rest. Tests then log in and read through NcEntityTypeUtil, and
 * helper methods reduce result rows to their values so order and membership can be compared
 * directly.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.nocode.TestHost;
import kd.bos.permission.nocode.model.RolePerm;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.nocode.NoCodePermissionServiceHelper;

class NcEntityTypeUtilRefBillTest {

    /**
     * The current app in every call; other apps only show forms that a role permission of this app
     * applies.
     */
    private static final String A = "i5_appA";

    /**
     * Saves a designer form row; its app, template flag and enable flag decide which lists the
     * form reaches, as the assertions below show.
     */
    private static void form(String id, Object app, boolean template, boolean enable) {
        TestHost.save("bos_devpn_formmeta", "id", id, "name", "I5表" + id, "bizappid", app, "istemplate", template,
                "modeltype", "NoCodeModel", "enable", enable);
    }

    /**
     * Saves a role permission on app A naming the forms it applies; 5406 stays out of the
     * other-app list until it is applied in the first test.
     */
    private static void apply(String... formIds) {
        RolePerm role = new RolePerm();
        role.setAppId(A);
        role.getAppliedFormIds().addAll(Arrays.asList(formIds));
        NoCodePermissionServiceHelper.saveRolePerm(role);
    }

    /**
     * Writes a platform entity row; its app places it under that app's node in the tree, and its
     * model type is one of the seeded differences.
     */
    private static void entity(String id, String number, String modelType, String app) {
        TestHost.save("bos_entityobject", "dentityid", id, "name", "I5" + number, "number", number,
                "modeltype", modelType, "bizappid", app);
    }

    /**
     * Tree results hold NoCodeTreeNode objects and tab data holds JSONObject rows, so both kinds
     * are reduced to their value.
     */
    private static List<Object> values(List<?> rows) {
        return rows.stream().map(r -> r instanceof NoCodeTreeNode ? ((NoCodeTreeNode) r).getValue()
                : ((JSONObject) r).get("value")).collect(Collectors.toList());
    }

    /**
     * Builds the request map with the tab to show and, for "parseByData", the comma-separated
     * value the tab is chosen from.
     */
    private static JSONObject refBills(String tab, String value) {
        Map<String, Object> param = new HashMap<>();
        param.put("tab", tab);
        param.put("value", value);
        return NcEntityTypeUtil.buildRefBillData(param, A);
    }

    @BeforeAll
    static void seed() {
        String app = "insert into t_meta_bizapp (fid, fnumber, fname, fbizcloudid, fvisible) values (?, ?, ?, ?, ?)";
        String menu = "insert into t_meta_menuruntime (fid, fappid, fparentid, fformid, fformnumber) values (?, ?, ?, ?, ?)";
        TestHost.sql("insert into t_meta_bizcloud (fid, fnumber, fname) values (?, ?, ?)", "i5_cloud", "i5_cloud", "I5云");
        TestHost.sql(app, A, "i5_a", "I5甲", "2HGKCE94QELW", "0");
        TestHost.sql(app, "i5_appB", "i5_b", "I5乙", "2HGKCE94QELW", "1");
        TestHost.sql(app, "i5_appD", "i5_d", "I5丁", "i5_cloud", "1");
        TestHost.sql(app, "i5_appC", "i5_c", "I5丙", "i5_cloud", "1");
        TestHost.sql(app, "i5_appH", "i5_h", "I5隐", "i5_cloud", "0");
        // m1 is a menu group with a blank form id; form 5401 hangs under it through m2.
        TestHost.sql(menu, "i5_m1", A, A, " ", null);
        TestHost.sql(menu, "i5_m2", A, "i5_m1", "5401", "5401");
        TestHost.sql(menu, "i5_m3", A, A, "5403", "5403");
        TestHost.sql(menu, "i5_m4", A, A, "5404", "5404");
        // A menu row with no form id but number bas_appstarted, with form 5402 beneath it;
        // getFormIdsByAppId below does not return 5402.
        TestHost.sql(menu, "i5_m5", A, A, null, "bas_appstarted");
        TestHost.sql(menu, "i5_m6", A, "i5_m5", "5402", "5402");
        DynamicObject appA = TestHost.save("bos_devportal_bizapp", "id", A, "name", "I5甲");
        DynamicObject appB = TestHost.save("bos_devportal_bizapp", "id", "i5_appB", "name", "I5乙");
        TestHost.save("bos_nocode_templateconfig", "type", "1", "appid", "i5_tplA");
        form("5401", appA, false, true);
        form("5402", appA, false, true);
        // 5403 is a template and 5404 is disabled, and getCurrentAppBills keeps only 5401 of the
        // three menu forms.
        form("5403", appA, true, true);
        form("5404", appA, false, false);
        form("5405", appB, false, true);
        form("5406", appB, false, true);
        // 5407 and 5408 are applied to A but are not bound to i5_appB, and only 5405 shows under
        // i5_appB; i5_tplA is registered as a template app above.
        form("5407", "2HGKTA7HH43C", false, true);
        form("5408", "i5_tplA", false, true);
        apply("5405", "5407", "5408");
        entity("5E01", "i5_e1", "BillFormModel", "i5_appC");
        entity("5E02", "i5_e2", "BaseFormModel", "i5_appC");
        entity("5E03", "i5_e3", "BillFormModel", "i5_appC");
        entity("5E04", "i5_e4", "BillFormModel", "i5_appC");
        entity("5E05", "i5_e5", "DynamicFormModel", "i5_appC");
        // An entity with no id; like 5E03, 5E04 and 5E05 it does not appear under i5_appC in the
        // tree.
        entity(null, "i5_e6", "BillFormModel", "i5_appC");
        entity("5E07", "i5_e7", "BillFormModel", "i5_appD");
    }

    @Test
    void refBillChoicesListTheUsableFormsOfEachTab() {
        TestHost.login(500001L, "i5");
        // Form ids come from the menu rows of the app, including the group child 5401, but not
        // 5402.
        assertEquals(new HashSet<>(Arrays.asList("5401", "5403", "5404")), NcEntityTypeUtil.getFormIdsByAppId(A));
        assertEquals("5401", NcEntityTypeUtil.getCurrentAppBills(A).get(0).get("id"));
        assertEquals(1, NcEntityTypeUtil.getCurrentAppBills(A).size());

        JSONObject current = NcEntityTypeUtil.buildRefBillData(A);
        assertEquals("currentApp", current.get("tab"));
        // Current-app data always starts with the user and organization entries, then the usable
        // app forms.
        assertEquals(Arrays.asList("bos_user", "bos_adminorg", "5401"), values(current.getJSONArray("data")));

        JSONObject other = refBills("otherApp", null);
        JSONArray apps = other.getJSONArray("data");
        // Only i5_appB appears, labelled with its bizapp name and listing its applied forms as
        // children.
        assertEquals(Arrays.asList("i5_appB"), values(apps));
        assertEquals("I5乙", apps.getJSONObject(0).get("label"));
        assertEquals(Arrays.asList("5405"), values(apps.getJSONObject(0).getJSONArray("children")));

        // parseByData picks the tab from the value: an app id with a form means otherApp, a lone
        // current-app form means currentApp.
        assertEquals("otherApp", refBills("parseByData", "i5_appB,5405").get("tab"));
        assertEquals("currentApp", refBills("parseByData", "5401").get("tab"));

        apply("5406");
        other = refBills("otherApp", null);
        // Applying 5406 later makes it show beside 5405.
        assertEquals(Arrays.asList("5405", "5406"), values(other.getJSONArray("data").getJSONObject(0).getJSONArray("children")));
    }

    @Test
    void currentAppFormsComeInNameOrderWhicheverCopyOfTheAppTheyHold() {
        TestHost.login(500001L, "i5");
        TestHost.sql("insert into t_meta_bizapp (fid, fnumber, fname, fbizcloudid, fvisible) values (?, ?, ?, ?, ?)",
                "i5_appE", "i5_e", "I5戊", "i5_cloudE", "0");
        TestHost.save("bos_devportal_bizapp", "id", "i5_appE", "name", "I5戊");
        // Forms are inserted out of alphabetical order so the result proves current-app forms are
        // sorted by name.
        for (String name : Arrays.asList("Alpha", "Echo", "Bravo", "Charlie", "Delta")) {
            TestHost.sql("insert into t_meta_menuruntime (fid, fappid, fparentid, fformid, fformnumber) values (?, ?, ?, ?, ?)",
                    "i5_m" + name, "i5_appE", "i5_appE", "55" + name, "55" + name);
            TestHost.save("bos_devpn_formmeta", "id", "55" + name, "name", name, "istemplate", false, "modeltype",
                    "NoCodeModel", "enable", true, "bizappid", BusinessDataServiceHelper.loadSingle("i5_appE", "bos_devportal_bizapp"));
        }
        // After the two fixed entries, the forms follow in name order, Alpha through Echo.
        assertEquals(Arrays.asList("bos_user", "bos_adminorg", "55Alpha", "55Bravo", "55Charlie", "55Delta", "55Echo"),
                values(NcEntityTypeUtil.buildRefBillData("i5_appE").getJSONArray("data")));
    }

    @Test
    void refBillTreeHasUserOrgAppsAndThePlatformFormsOfTheChosenApp() {
        TestHost.login(500001L, "i5");
        // System properties are cloned and restored in finally so the two blacklists cannot leak
        // into other tests.
        Properties saved = (Properties) System.getProperties().clone();
        // i5_e3 and i5_e4 are blacklisted here, which is why 5E03 and 5E04 are missing from
        // i5_appC's children.
        System.setProperty("product.form.blacklist", "i5_e3");
        System.setProperty("runmode.entity.blacklist", "i5_e4");
        NoCodeTreeNode root;
        try {
            // The second argument is the app whose platform entity forms are expanded under the
            // cosmic_form node.
            root = NcEntityTypeUtil.buildRefBillTreeData(A, "i5_appC", null);
        } finally {
            System.setProperties(saved);
        }
        List<NoCodeTreeNode> top = root.getChildren();
        // Top-level order: user, organization, the current app with its forms, other apps with
        // applied forms, then cosmic_form.
        assertEquals(Arrays.asList("bos_user", "bos_adminorg", A, "i5_appB", "cosmic_form"), values(top));
        assertEquals(Arrays.asList("5401"), values(top.get(2).getChildren()));
        assertEquals("5405", top.get(3).getChildren().get(0).getValue());
        // Looks up the cloud node one level down; it holds i5_appC and i5_appD but not the hidden
        // i5_appH.
        NoCodeTreeNode cloud = top.get(4).getTreeNode("i5_cloud", 1);
        assertEquals(Arrays.asList("i5_appC", "i5_appD"), values(cloud.getChildren()));
        assertEquals(Arrays.asList("5E01", "5E02"), values(cloud.getChildren().get(0).getChildren()));

        // Passing "true" as the third argument drops the cosmic_form node and keeps only the first
        // four entries.
        top = NcEntityTypeUtil.buildRefBillTreeData(A, null, "true").getChildren();
        assertEquals(Arrays.asList("bos_user", "bos_adminorg", A, "i5_appB"), values(top));
    }
}
