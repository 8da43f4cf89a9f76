/*
 * Tests NoCodePermHelper over roles saved with NoCodePermissionServiceHelper and a template-app
 * row. TestHost.login switches the logged-in user before each group of checks. The tests cover
 * platform and app rights, system admin roles, share links, record filters, field and function
 * items, and the "$" role-name format. The verify methods are expected to throw RestApiException
 * on refusal, while the check methods return booleans; the PassTemp variants also let calls
 * through for a template app.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import kd.bos.nocode.TestHost;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.nocode.model.AppManageTypeEnum;
import kd.bos.permission.nocode.model.AppUseTypeEnum;
import kd.bos.permission.nocode.model.Role;
import kd.bos.permission.nocode.model.RolePerm;
import kd.bos.servicehelper.permission.nocode.NoCodePermissionServiceHelper;

class NoCodePermHelperTest {

    /**
     * Id of the view item, used as a key in both data rules and form permission items.
     */
    private static final String VIEW = FuncPermItemEnum.view.getId();

    @BeforeAll
    static void seed() {
        TestHost.save("bos_user", "id", 7001L, "isadmin", true);
        // A template config of type "1" marks i7_tpl as the template app that the PassTemp checks
        // and combinePermFilter exempt below.
        TestHost.save("bos_nocode_templateconfig", "type", "1", "appid", "i7_tpl");
    }

    /**
     * A false flag leaves the type null, which gives no manage or use right in that app; the role
     * assigns only the given user.
     */
    private static RolePerm role(String appId, boolean manage, boolean use, long user) {
        RolePerm role = new RolePerm();
        role.setAppId(appId);
        role.setAppManageType(manage ? AppManageTypeEnum.ALL : null);
        role.setAppUseType(use ? AppUseTypeEnum.ALL : null);
        role.getAssignUserIds().add(user);
        return role;
    }

    private static void refused(Executable call) {
        // The expected message reads "insufficient permission".
        assertEquals("权限不足", assertThrows(RestApiException.class, call).getMessage());
    }

    /**
     * Saves a record and returns its primary key, used as a record id or a share id.
     */
    private static Object id(String entity, Object... values) {
        return TestHost.save(entity, values).getPkValue();
    }

    @Test
    void appAndPlatformRights() {
        NoCodePermissionServiceHelper.saveRolePerm(role("i7_m", true, true, 7002));
        NoCodePermissionServiceHelper.saveRolePerm(role("i7_u", false, true, 7002));
        // Roles in app 2HGKTA7HH43C drive the platform checks: use there allows creating apps
        // (7005), and manage there also gives platform management (7006).
        NoCodePermissionServiceHelper.saveRolePerm(role("2HGKTA7HH43C", false, true, 7005));
        NoCodePermissionServiceHelper.saveRolePerm(role("2HGKTA7HH43C", true, false, 7006));
        TestHost.login(7001, "a");
        // Admin 7001 passes every platform check without any role.
        NoCodePermHelper.verifyPlatManage();
        assertTrue(NoCodePermHelper.checkUserPlatManageInNoCode());
        assertTrue(NoCodePermHelper.checkUserAppCreateInNoCode());
        TestHost.login(7002, "a");
        refused(NoCodePermHelper::verifyPlatManage);
        assertFalse(NoCodePermHelper.checkUserAppCreateInNoCode());
        NoCodePermHelper.verifyManage("i7_m");
        refused(() -> NoCodePermHelper.verifyManage("i7_u"));
        // The explicit-user form checks 7003, who has no role, not the logged-in 7002.
        refused(() -> NoCodePermHelper.verifyManage(7003L, "i7_m"));
        NoCodePermHelper.verifyUsePerm("i7_u");
        NoCodePermHelper.verifyUsePermPassTemp("i7_u");
        refused(() -> NoCodePermHelper.verifyUsePerm(7003L, "i7_u"));
        assertFalse(NoCodePermHelper.checkUserAppManageInNoCode(7002L, "i7_u"));
        assertTrue(NoCodePermHelper.checkUserAppUseInNoCode(7002L, "i7_u"));
        // The map holds the user's rights in that app under the keys "manage" and "use".
        Map<String, Object> perm = NoCodePermHelper.queryManagePerm("i7_u");
        assertEquals(false, perm.get("manage"));
        assertEquals(true, perm.get("use"));
        assertEquals(true, NoCodePermHelper.queryManagePerm("i7_m").get("manage"));
        TestHost.login(7003, "a");
        // 7003 has no role, yet the template app i7_tpl lets the PassTemp form through;
        // verifyUsePerm has no such exemption.
        NoCodePermHelper.verifyUsePermPassTemp("i7_tpl");
        refused(() -> NoCodePermHelper.verifyUsePermPassTemp("i7_u"));
        refused(() -> NoCodePermHelper.verifyUsePerm("i7_tpl"));
        TestHost.login(7005, "a");
        assertTrue(NoCodePermHelper.checkUserAppCreateInNoCode());
        assertFalse(NoCodePermHelper.checkUserPlatManageInNoCode());
        TestHost.login(7006, "a");
        NoCodePermHelper.verifyPlatManage();
        assertTrue(NoCodePermHelper.checkUserAppCreateInNoCode());
    }

    @Test
    void adminRoles() throws InterruptedException {
        TestHost.login(7002, "a");
        NoCodePermHelper.genAdminRole("i7_adm");
        TestHost.login(7003, "a");
        // Repeat calls add the caller to the same system role rather than making new roles, so one
        // role ends up holding 7002 and 7003.
        NoCodePermHelper.genAdminRole("i7_adm");
        NoCodePermHelper.genAdminRole("i7_adm");
        List<Role> roles = NoCodePermissionServiceHelper.getRoleByAppId("i7_adm");
        assertEquals(1, roles.size());
        RolePerm admin = NoCodePermissionServiceHelper.getRolePerm(roles.get(0).getId());
        assertTrue(admin.isSystem());
        assertEquals(new HashSet<>(Arrays.asList(7002L, 7003L)), admin.getAssignUserIds());
        assertTrue(NoCodePermHelper.checkUserAppManageInNoCode(7003L, "i7_adm"));
        assertTrue(NoCodePermHelper.checkUserAppUseInNoCode(7002L, "i7_adm"));
        // The explicit-user form does not join an existing system role. It fails with a message
        // starting "生成应用管理员失败:" ("failed to generate app admin:") followed by the cause.
        String error = assertThrows(RestApiException.class, () -> NoCodePermHelper.genAdminRole(7004L, "i7_adm"))
            .getMessage();
        assertTrue(error.startsWith("生成应用管理员失败:") && error.contains("already has a system role"), error);
        // changeAdminRole(app, newUser, oldUser) swaps 7003 for 7004 in the admin role.
        NoCodePermHelper.changeAdminRole("i7_adm", 7004, 7003);
        admin = NoCodePermissionServiceHelper.getRolePerm(roles.get(0).getId());
        assertEquals(new HashSet<>(Arrays.asList(7002L, 7004L)), admin.getAssignUserIds());
        // 7004 is already assigned, so swapping out 7002 leaves 7004 alone.
        NoCodePermHelper.changeAdminRole("i7_adm", 7004, 7002);
        assertEquals(Collections.singleton(7004L), NoCodePermissionServiceHelper.getRolePerm(roles.get(0).getId()).getAssignUserIds());
        NoCodePermHelper.genAdminRole(7004L, "i7_adm2");
        NoCodePermHelper.delAppRoles("i7_adm");
        // Role deletion may finish after delAppRoles returns, so this polls for up to about two
        // seconds (100 × 20 ms).
        for (int i = 0; i < 100 && !NoCodePermissionServiceHelper.getRoleByAppId("i7_adm").isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(NoCodePermissionServiceHelper.getRoleByAppId("i7_adm").isEmpty());
        assertFalse(NoCodePermHelper.checkUserAppManageInNoCode(7002L, "i7_adm"));
        // Deleting one app's roles leaves the other app's admin role in place.
        assertTrue(NoCodePermHelper.checkUserAppManageInNoCode(7004L, "i7_adm2"));
    }

    @Test
    void shares() {
        // One hour ahead, so these shares have not expired; the share named old expired 1000 ms
        // after the epoch.
        Date later = new Date(System.currentTimeMillis() + 3600000);
        String ctx = "{\"appId\":\"i7_s\",\"formId\":\"7201\",\"type\":\"view\"}";
        Object view = id("bos_svc_share", "expiretime", later, "sharecontext_tag", ctx);
        Object old = id("bos_svc_share", "expiretime", new Date(1000), "sharecontext_tag", ctx);
        Object bare = id("bos_svc_share", "expiretime", later);
        // An add share whose context has no app or form, with input mode "1" and text after "?".
        Object add = id("bos_svc_share", "expiretime", later,
            "sharecontext_tag", "{\"type\":\"addNew\",\"inputMode\":\"1\"}?a=1");
        // Only the part before the first "_" is read as the share id, so view_x matches but 1_view
        // does not.
        assertTrue(NoCodePermHelper.isShare("i7_s", "7201", view + "_x"));
        // Null app and form ids still accept a live view share.
        assertTrue(NoCodePermHelper.isShare(null, null, view.toString()));
        assertTrue(NoCodePermHelper.isShare("i7_s", "7201", add.toString()));
        assertFalse(NoCodePermHelper.isShare("i7_o", "7201", view.toString()));
        assertFalse(NoCodePermHelper.isShare("i7_s", "7202", view.toString()));
        assertFalse(NoCodePermHelper.isShare("i7_s", "7201", old.toString()));
        // A share with no context is refused, as is an expired one, though bare still counts as a
        // valid id below.
        assertFalse(NoCodePermHelper.isShare("i7_s", "7201", bare.toString()));
        assertFalse(NoCodePermHelper.isShare("i7_s", "7201", "1_" + view));
        assertFalse(NoCodePermHelper.isShare("i7_s", "7201", ""));
        assertTrue(NoCodePermHelper.isValidShareId(bare + "_x"));
        assertFalse(NoCodePermHelper.isValidShareId("1_" + bare));
        assertTrue(NoCodePermHelper.isViewShare(view + "_x"));
        assertFalse(NoCodePermHelper.isViewShare(add.toString()));
        assertTrue(NoCodePermHelper.isAddShare(add + "_x"));
        assertFalse(NoCodePermHelper.isAddShare(view.toString()));
        // inputMode "1" maps to INPUT_ONCE even with "?a=1" after the JSON; a view share or an
        // unknown id falls back to ALWAYS.
        assertSame(ShareInputMode.INPUT_ONCE, NoCodePermHelper.getAddShareMode(add + "_x"));
        assertSame(ShareInputMode.ALWAYS, NoCodePermHelper.getAddShareMode(view.toString()));
        assertSame(ShareInputMode.ALWAYS, NoCodePermHelper.getAddShareMode("1"));
    }

    @Test
    void dataRights() {
        // Two records of form 7301, one with status A and one with status B, for the rules below.
        Object a = id("7301", "status", "A");
        Object b = id("7301", "status", "B");
        RolePerm role = role("i7_d", false, true, 7002);
        Map<String, QFilter> rules = new HashMap<>();
        rules.put(VIEW, new QFilter("status", "=", "A"));
        // View is limited to status A and delete to status B; edit has no rule, so it allows both
        // records.
        rules.put(FuncPermItemEnum.delete.getId(), new QFilter("status", "=", "B"));
        role.getDataRules().put("7301", rules);
        NoCodePermissionServiceHelper.saveRolePerm(role);
        TestHost.login(7002, "a");
        assertTrue(NoCodePermHelper.checkDataPermInNoCode("7301", a));
        // The record id may also be passed as a string.
        assertFalse(NoCodePermHelper.checkDataPermInNoCode("7301", b.toString()));
        assertTrue(NoCodePermHelper.checkDataEditPermInNoCode("7301", b));
        assertFalse(NoCodePermHelper.checkDataDelPermInNoCode("7301", a));
        assertTrue(NoCodePermHelper.checkDataDelPermInNoCode("7301", b));
        // A null id fails the check.
        assertFalse(NoCodePermHelper.checkDataPermInNoCode("7301", null));
        // Form bos_user passes without any rule.
        assertTrue(NoCodePermHelper.checkDataPermInNoCode("bos_user", b));
        // A non-numeric id such as "x" throws instead of returning false.
        assertThrows(RestApiException.class, () -> NoCodePermHelper.checkDataPermInNoCode("7301", "x"));
        Map<String, Boolean> all = NoCodePermHelper.checkAllDataPermInNoCode("7301", a);
        // One entry each for view, edit and delete; for a null id the map is empty.
        assertEquals(3, all.size());
        assertTrue(all.get(VIEW) && all.get(FuncPermItemEnum.edit.getId()));
        assertFalse(all.get(FuncPermItemEnum.delete.getId()));
        assertFalse(NoCodePermHelper.checkAllDataPermInNoCode("7301", b).get(VIEW));
        assertTrue(NoCodePermHelper.checkAllDataPermInNoCode("7301", null).isEmpty());
        assertEquals(3, NoCodePermHelper.checkAllDataPermInNoCode("bos_user", b).size());
        assertFalse(NoCodePermHelper.checkAllDataPermInNoCode("bos_user", b).containsValue(false));
        assertEquals(Collections.singletonList(rules.get(VIEW)), NoCodePermHelper.getDataPermFilters("7301"));
        // A form with no rules for this user gives an empty list.
        assertTrue(NoCodePermHelper.getDataPermFilters("PKJP6FA0=V1").isEmpty());
        QFilter[] given = new QFilter("status", "!=", "C").toArray();
        // The role's view filter is appended after the caller's filters; for the template app
        // i7_tpl or the form bos_user, the given array comes back unchanged.
        assertArrayEquals(new QFilter[] {given[0], rules.get(VIEW)},
            NoCodePermHelper.combinePermFilter("i7_d", "7301", given));
        assertArrayEquals(given, NoCodePermHelper.combinePermFilter("i7_tpl", "7301", given));
        assertArrayEquals(given, NoCodePermHelper.combinePermFilter("i7_d", "bos_user", given));
        TestHost.login(7003, "a");
        // 7003 has no role in i7_d and is not limited here: the check passes and the filter stays
        // as given.
        assertTrue(NoCodePermHelper.checkDataPermInNoCode("7301", b));
        assertArrayEquals(given, NoCodePermHelper.combinePermFilter("i7_d", "7301", given));
        assertFalse(NoCodePermHelper.checkAllDataPermInNoCode("7301", b).containsValue(false));
    }

    @Test
    void fieldAndFunctionRights() {
        RolePerm f = role("i7_f", false, true, 7002);
        // "nope" is not an item id but is stored alongside the real ones.
        f.getFormPermItems().put("7401", new HashSet<>(Arrays.asList(VIEW, FuncPermItemEnum.edit.getId(), "nope")));
        f.getFormPermItems().put("bos_user", Collections.singleton(VIEW));
        Map<String, java.util.Set<String>> noPerm = new HashMap<>();
        noPerm.put(VIEW, Collections.singleton("f1"));
        noPerm.put(FuncPermItemEnum.edit.getId(), Collections.singleton("f2"));
        f.getNoPermFields().put("7401", noPerm);
        // Form 7403 is applied to i7_f, which lets checkPublishEnt accept it for that app below.
        f.getAppliedFormIds().add("7403");
        RolePerm g = role("i7_g", false, true, 7002);
        g.getFormPermItems().put("7401", Collections.singleton(FuncPermItemEnum.delete.getId()));
        g.getNoPermFields().put("7401", Collections.singletonMap(FuncPermItemEnum.input.getId(),
            Collections.singleton("f3")));
        NoCodePermissionServiceHelper.saveRolePerm(f);
        NoCodePermissionServiceHelper.saveRolePerm(g);
        TestHost.login(7002, "a");
        // Field sets come from every role the user holds: f1 and f2 from i7_f, f3 from i7_g.
        assertEquals(Collections.singleton("f1"), NoCodePermHelper.getNoViewFieldPermSet("7401"));
        assertEquals(Collections.singleton("f2"), NoCodePermHelper.getNoEditFieldPermSet("7401"));
        assertEquals(Collections.singleton("f3"), NoCodePermHelper.getNoInputFieldPermSet("7401"));
        assertTrue(NoCodePermHelper.getNoViewFieldPermSet("7402").isEmpty());
        assertTrue(NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.view, "7401"));
        // Without an app id, items from both roles count, so delete from i7_g passes.
        assertTrue(NoCodePermHelper.checkFuncPerm(FuncPermItemEnum.delete, "7401"));
        assertFalse(NoCodePermHelper.checkFuncPerm(FuncPermItemEnum.input, "7401"));
        assertFalse(NoCodePermHelper.checkFuncPerm(FuncPermItemEnum.view, "7401", 7003L));
        // bos_user passes even for input, which no role grants.
        assertTrue(NoCodePermHelper.checkFuncPerm(FuncPermItemEnum.input, "bos_user"));
        assertTrue(NoCodePermHelper.checkFuncPerm(FuncPermItemEnum.edit, "7401", 7002L, "i7_f"));
        // Naming app i7_f limits the check to that app's role, so delete from i7_g no longer
        // counts.
        assertFalse(NoCodePermHelper.checkFuncPerm(FuncPermItemEnum.delete, "7401", 7002L, "i7_f"));
        NoCodePermHelper.verifyFuncPerm(FuncPermItemEnum.edit, "7401");
        refused(() -> NoCodePermHelper.verifyFuncPerm(7003L, FuncPermItemEnum.view, "7401"));
        NoCodePermHelper.verifyFuncPermPassTemp(FuncPermItemEnum.view, "i7_f", "7401");
        // The template app passes input on 7401, which i7_f alone refuses.
        NoCodePermHelper.verifyFuncPermPassTemp(FuncPermItemEnum.input, "i7_tpl", "7401");
        refused(() -> NoCodePermHelper.verifyFuncPermPassTemp(FuncPermItemEnum.input, "i7_f", "7401"));
        NoCodePermHelper.verifyFuncPermPassTemp(FuncPermItemEnum.view, "i7_f", "bos_user");
        // For bos_user, the template app does not let edit through.
        refused(() -> NoCodePermHelper.verifyFuncPermPassTemp(FuncPermItemEnum.edit, "i7_tpl", "bos_user"));
        HashMap<String, Object> ret = new HashMap<>();
        ret.put("view-002", "kept");
        NoCodePermHelper.queryFuncPermItems("7401", ret);
        // Every item gets an entry, but a key already present, view-002, keeps its value; view,
        // edit and delete come out true from the two roles.
        assertEquals(FuncPermItemEnum.values().length, ret.size());
        assertEquals(Arrays.asList(true, true, true, false, false, "kept"), Arrays.asList(ret.get("view"),
            ret.get("edit"), ret.get("delete"), ret.get("add"), ret.get("view-001"), ret.get("view-002")));
        // The app id I7_F differs from i7_f only in case, and 7402 is still accepted for i7_f.
        id("bos_devpn_formmeta", "id", "7402", "bizappid", "I7_F");
        id("bos_devpn_formmeta", "id", "7403", "bizappid", "i7_o");
        assertTrue(NoCodePermHelper.checkPublishEnt("i7_f", "7402"));
        assertTrue(NoCodePermHelper.checkPublishEnt("i7_f", "7403"));
        assertFalse(NoCodePermHelper.checkPublishEnt("i7_g", "7403"));
        assertFalse(NoCodePermHelper.checkPublishEnt("i7_g", "7402"));
        // A form id with no form meta row passes.
        assertTrue(NoCodePermHelper.checkPublishEnt("i7_g", "7499"));
    }

    @Test
    void roleNameAndId() {
        String stored = NoCodePermHelper.setRoleName("Sales", "3123");
        assertEquals("Sales$3123", stored);
        assertEquals("Sales", NoCodePermHelper.getRoleName(stored));
        assertEquals("Sales", NoCodePermHelper.getRoleName("Sales"));
        // The name is the text before the first "$": the whole string when there is no "$", and
        // empty when the string starts with "$".
        assertEquals("a", NoCodePermHelper.getRoleName("a$b$c"));
        assertEquals("", NoCodePermHelper.getRoleName("$3123"));
    }
}
