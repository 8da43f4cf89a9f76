/*
 * Gates no-code platform requests on the current request user's permissions. It covers app-level
 * manage and use rights, form function rights, row-level data rules, hidden or read-only field
 * sets, and share links stored in bos_svc_share. Check methods return booleans, verify methods
 * throw RestApiException with a localized insufficient-permission message, and service failures
 * are wrapped into RestApiException. Data, field and function checks call isNoCodeForm before any
 * service call; forms it rejects are let through or get empty restriction sets, except in
 * verifyFuncPermPassTemp, which sends them to the platform permission check. A shared three-thread
 * pool runs the parallel manage/use query and background role deletion.
 */
package kd.bos.nocode.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.restapi.common.constant.RestApiErrorCode;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.restapi.common.util.Maps;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.nocode.model.AppManageTypeEnum;
import kd.bos.permission.nocode.model.AppUseTypeEnum;
import kd.bos.permission.nocode.model.PermItemEnum;
import kd.bos.permission.nocode.model.Role;
import kd.bos.permission.nocode.model.RolePerm;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.permission.nocode.NoCodePermissionServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;

public class NoCodePermHelper {
    /**
     * Regex form of the role-name separator: the dollar sign is escaped because String.split
     * treats its argument as a regular expression, while ROLE_NAME_SPLIT is the literal used when
     * joining.
     */
    private static final String ROLE_NAME_SPLIT_REG = "\\$";
    private static final String ROLE_NAME_SPLIT = "$";

    private static final String ID = "id";

    /**
     * Shared three-thread executor for queryManagePerm's parallel checks and delAppRoles'
     * background deletion; being static, it is shared by every caller of this class.
     */
    protected static ExecutorService pool = ThreadPools.newExecutorService("NoCode-Perm-Query-Thread", 3);

    /**
     * Form metadata entity read by isCrossApp to find which app owns a form, through its bizappid
     * field.
     */
    private static final String BOS_DEVPN_FORMMETA = "bos_devpn_formmeta";
    private static final String BIZ_APPID = "bizappid";

    private static final Log logger = LogFactory.getLog(NoCodePermHelper.class);

    /**
     * Throws even when reached through reflection, so no instance can be created; every member is
     * static.
     */
    private NoCodePermHelper() {
        throw new IllegalStateException("NoCodePermHelper class");
    }

    /** 基座级别权限校验 **/
    public static void verifyPlatManage() {
        // Administrators pass immediately; anyone else needs manage rights on the fixed app id
        // that checkUserPlatManageInNoCode also uses.
        long uid = RequestContext.get().getCurrUserId();
        boolean admin = PermissionServiceHelper.isAdminUser(uid);
        if (admin) {
            return;
        }
        verifyManage(uid, "2HGKTA7HH43C");
    }

    /** 应用级别权限校验 **/
    public static void verifyManage(String appid) {
        verifyManage(RequestContext.get().getCurrUserId(), appid);
    }

    public static void verifyManage(Long user, String appid) {
        // Manage rights mean the app id is among the ids the permission service lists as
        // manageable for the user; a miss throws here rather than returning false.
        boolean check = checkUserAppManageInNoCode(user, appid);
        if (!check) {
            throw new RestApiException(ResManager.loadKDString("权限不足", "NoCodePermHelper_0",
                "bos-nocode-common"));
        }
    }

    /** 应用级别可使用权限校验 **/
    public static void verifyUsePermPassTemp(String appid) {
        // Apps listed as templates by NcEntityTypeUtil skip the use check entirely, so any user
        // may use them.
        if (NcEntityTypeUtil.queryTemplateAppIds().contains(appid)) {
            return;
        }
        verifyUsePerm(appid);
    }

    public static void verifyUsePerm(String appid) {
        verifyUsePerm(RequestContext.get().getCurrUserId(), appid);
    }

    public static void verifyUsePerm(Long user, String appid) {
        boolean check = checkUserAppUseInNoCode(user, appid);
        if (!check) {
            throw new RestApiException(ResManager.loadKDString("权限不足", "NoCodePermHelper_0",
                "bos-nocode-common"));
        }
    }

    /**
     * 校验分享数据
     * 
     * @param appid
     * @param formId
     * @param shareId
     * @return isShare
     */
    public static boolean isShare(String appid, String formId, String shareId) {

        // The span records the inputs and the parsed share context, and try-with-resources closes
        // it on every return path.
        try (EntityTraceSpan span = EntityTracer.create("NoCodePermHelper", "isShare")) {
            span.addLocaleTag("appid=", appid);
            span.addLocaleTag("formId=", formId);
            span.addLocaleTag("shareId=", shareId);

            // A null or empty share id is never a valid share.
            if (!StringUtils.isNotEmpty(shareId)) {
                return false;
            }
            // Only the part before the first underscore is the bos_svc_share primary key; for
            // shareId 123_abc the record 123 is loaded, and an id without an underscore is used
            // whole.
            String s = shareId.split("_")[0];
            DynamicObject dy = BusinessDataServiceHelper.loadSingle(s, "bos_svc_share");
            if (dy == null) {
                return false;
            }
            Date expiretime = dy.getDate("expiretime");
            // A share whose expiry time has already passed is rejected even when its context would
            // match.
            if (System.currentTimeMillis() > expiretime.getTime()) {
                return false;
            }
            String context = dy.getString("sharecontext_tag");
            if (StringUtils.isEmpty(context)) {
                return false;
            }
            // The context tag may carry a query string after a question mark, which is cut off
            // before JSON parsing; {"appId":"a1"}?x=1 becomes {"appId":"a1"}.
            JSONObject json = JSONObject.parseObject(context.contains("?") ? context.substring(0, context.indexOf('?')) : context);
            span.addLocaleTag("json=", json);

            /** 1.如果传了appid和formId，校验是否一致 */
            if (StringUtils.isNotEmpty(appid)) {
                // Matching is lenient: the app id is compared only when the caller passes one and
                // the context holds an appId key, so a context without appId accepts any app.
                // Example: appid a1 against appId a2 returns false.
                if (json.containsKey("appId")) {
                    if (!appid.equals(json.getString("appId"))) {
                        return false;
                    }
                }
            }

            // The same rule applies to formId: an empty argument or a missing key skips the
            // comparison.
            if (StringUtils.isNotEmpty(formId)) {
                if (json.containsKey("formId")) {
                    if (!formId.equals(json.getString("formId"))) {
                        return false;
                    }
                }
            }

            return true;
        }

    }

    /**
     * Only checks that the share record exists; unlike isShare it ignores expiry and the share
     * context.
     */
    public static boolean isValidShareId(String shareId) {
        if (StringUtils.isNotEmpty(shareId)) {
            String s = shareId.split("_")[0];
            return QueryServiceHelper.exists("bos_svc_share", s);
        }
        return false;
    }

    /**
     * True only when the share context's type is view; a missing record or a missing type gives
     * false. The context is cut at the first question mark before parsing, as in isShare.
     */
    public static boolean isViewShare(String shareId) {
        if (StringUtils.isNotEmpty(shareId)) {
            String s = shareId.split("_")[0];
            DynamicObject dy = BusinessDataServiceHelper.loadSingle(s, "bos_svc_share");
            if (dy != null) {
                String context = dy.getString("sharecontext_tag");
                if (context.contains("?")) {
                    context = context.substring(0, context.indexOf('?'));
                }
                JSONObject json = JSONObject.parseObject(context);
                return json.containsKey("type") && json.getString("type").equals("view");
            }
        }
        return false;
    }

    /**
     * 判断是否是新增分享
     *
     * @param shareId
     * @return
     */
    public static boolean isAddShare(String shareId) {
        // Same lookup as isViewShare, but true only for the context type addNew.
        if (StringUtils.isNotEmpty(shareId)) {
            String s = shareId.split("_")[0];
            DynamicObject dy = BusinessDataServiceHelper.loadSingle(s, "bos_svc_share");
            if (dy != null) {
                String context = dy.getString("sharecontext_tag");
                if (context.contains("?")) {
                    context = context.substring(0, context.indexOf('?'));
                }
                JSONObject json = JSONObject.parseObject(context);
                return json.containsKey("type") && json.getString("type").equals("addNew");
            }
        }
        return false;
    }

    /**
     * 获取新增模式
     *
     * @param shareId
     * @return ShareInputMode
     */
    public static ShareInputMode getAddShareMode(String shareId) {
        // Falls back to ShareInputMode.ALWAYS when the share id is empty, the record is missing,
        // or the context has no inputMode; otherwise the mode text is resolved with
        // ShareInputMode.find.
        if (StringUtils.isNotEmpty(shareId)) {
            String s = shareId.split("_")[0];
            DynamicObject dy = BusinessDataServiceHelper.loadSingle(s, "bos_svc_share");
            if (dy != null) {
                String context = dy.getString("sharecontext_tag");
                if (context.contains("?")) {
                    context = context.substring(0, context.indexOf('?'));
                }
                JSONObject json = JSONObject.parseObject(context);
                String mode = json.getString("inputMode");
                return StringUtils.isEmpty(mode) ? ShareInputMode.ALWAYS : ShareInputMode.find(mode);
            }
        }

        return ShareInputMode.ALWAYS;
    }

    // 数据权限部分
    /** 校验当前用户对单据是否有查看权限 **/
    public static boolean checkDataPermInNoCode(String formId, Object pkId) {
        // Delegates with the view item, converting the local enum id into the permission model's
        // PermItemEnum; the edit and delete variants below differ only in the item.
        return checkDataPermInNoCode(formId, pkId, PermItemEnum.of(FuncPermItemEnum.view.getId()));
    }

    /** 校验当前用户对单据是否对编辑权限 **/
    public static boolean checkDataEditPermInNoCode(String formId, Object pkId) {
        return checkDataPermInNoCode(formId, pkId, PermItemEnum.of(FuncPermItemEnum.edit.getId()));
    }

    /** 校验当前用户对单据是否对删除权限 **/
    public static boolean checkDataDelPermInNoCode(String formId, Object pkId) {
        return checkDataPermInNoCode(formId, pkId, PermItemEnum.of(FuncPermItemEnum.delete.getId()));
    }

    /** 校验当前用户对单据是否有传入权限 **/
    public static boolean checkDataPermInNoCode(String formId, Object pkId, PermItemEnum itemEnum) {
        // A null primary key is denied, whereas forms that are not no-code are allowed before any
        // lookup.
        if (pkId == null) {
            return false;
        }

        if (!isNoCodeForm(formId)) {
            return true;
        }

        long uid = RequestContext.get().getCurrUserId();
        try {
            // A null filter means no data rule restricts this user for the item, so the row is
            // allowed without touching the database.
            QFilter filter = NoCodePermissionServiceHelper.getDataRuleFilter(uid, formId, itemEnum);
            if (filter == null) {
                return true;
            }
            // The row passes only if loading it with both the id filter and the rule filter finds
            // it; for pkId 1001 the query is id = 1001 plus the rule. A non-numeric pkId makes
            // parseLong throw, which the catch wraps into RestApiException.
            QFilter idFilter = new QFilter(ID, "=", Long.parseLong(pkId.toString()));
            DynamicObject[] ids =
                BusinessDataServiceHelper.load(formId, ID, new QFilter[] {idFilter, filter});
            return ids.length > 0;
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }

    public static Map<String, Boolean> checkAllDataPermInNoCode(String formId, Object pkId) {
        // A null key yields an empty map rather than three false entries.
        if (pkId == null) {
            return Collections.emptyMap();
        }
        if (!isNoCodeForm(formId)) {
            // Forms that are not no-code get view, edit and delete all granted.
            return Maps.of(FuncPermItemEnum.view.getId(), true, FuncPermItemEnum.edit.getId(), true,
                FuncPermItemEnum.delete.getId(), true);
        }
        long uid = RequestContext.get().getCurrUserId();
        ArrayList<String> list = Lists.newArrayList(FuncPermItemEnum.view.getId(), FuncPermItemEnum.edit.getId(),
            FuncPermItemEnum.delete.getId());
        try {
            // One service call returns the rule filters for all three items, and each item is then
            // decided on its own.
            Map<String, QFilter> filters =
                NoCodePermissionServiceHelper.getDataRuleFilters(uid, formId, list);
            HashMap<String, Boolean> ret = new HashMap<>();
            QFilter idFilter = new QFilter(ID, "=", Long.parseLong(pkId.toString()));
            for (String item : list) {
                QFilter filter = filters.get(item);
                // Items without a rule are granted directly; each other item costs one load, so up
                // to three queries run per call.
                if (filter == null) {
                    ret.put(item, true);
                    continue;
                }
                DynamicObject[] ids =
                    BusinessDataServiceHelper.load(formId, ID, new QFilter[] {idFilter, filter});
                ret.put(item, ids.length > 0);
            }
            return ret;
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }

    public static Set<String> getNoViewFieldPermSet(String formId) {
        if (!isNoCodeForm(formId)) {
            return Collections.emptySet();
        }
        long uid = RequestContext.get().getCurrUserId();
        try {
            // The service maps permission item ids to the field keys the user lacks for that item;
            // this picks the view entry, and an empty fallback means no field is hidden.
            Map<String, Set<String>> fieldPermMap =
                NoCodePermissionServiceHelper.getNoPermProperties(uid, formId);
            return fieldPermMap.getOrDefault(FuncPermItemEnum.view.getId(), Collections.emptySet());
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }

    public static Set<String> getNoEditFieldPermSet(String formId) {
        if (!isNoCodeForm(formId)) {
            return Collections.emptySet();
        }
        long uid = RequestContext.get().getCurrUserId();
        try {
            Map<String, Set<String>> fieldPermMap =
                NoCodePermissionServiceHelper.getNoPermProperties(uid, formId);
            // Same map as getNoViewFieldPermSet, read under the edit item.
            return fieldPermMap.getOrDefault(FuncPermItemEnum.edit.getId(), Collections.emptySet());
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }

    public static Set<String> getNoInputFieldPermSet(String formId) {
        if (!isNoCodeForm(formId)) {
            return Collections.emptySet();
        }
        long uid = RequestContext.get().getCurrUserId();
        try {
            Map<String, Set<String>> fieldPermMap =
                NoCodePermissionServiceHelper.getNoPermProperties(uid, formId);
            // Same map again, read under the input item.
            return fieldPermMap.getOrDefault(FuncPermItemEnum.input.getId(), Collections.emptySet());
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }

    // 功能权限部分
    /** 校验功能权限 **/
    public static boolean checkFuncPermInNoCode(FuncPermItemEnum item, String formid) {
        // Plain alias of checkFuncPerm for the current user.
        return checkFuncPerm(item, formid);
    }

    public static boolean checkFuncPerm(FuncPermItemEnum item, String formid) {
        return checkFuncPerm(item, formid, RequestContext.get().getCurrUserId());
    }

    /**
     * A form passes when the item id is in the set of item ids the service grants the user on that
     * form; a form that is not no-code passes without a service call.
     */
    public static boolean checkFuncPerm(FuncPermItemEnum item, String formid, long uid) {
        if (!isNoCodeForm(formid)) {
            return true;
        }
        try {
            return NoCodePermissionServiceHelper.getPermItems(uid, formid).contains(item.getId());
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }

    /**
     * 校验功能权限
     *
     * @param item
     * @param formid
     * @param uid
     * @param appId  应用id
     * @return
     */
    public static boolean checkFuncPerm(FuncPermItemEnum item, String formid, long uid, String appId) {
        if (!isNoCodeForm(formid)) {
            return true;
        }
        try {
            // Same as the three-argument overload, but the app id is also passed to the service
            // lookup.
            return NoCodePermissionServiceHelper.getPermItems(uid, appId, formid).contains(item.getId());
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }

    /**
     * Four platform entity numbers are rejected by name; anything else counts as no-code only if
     * it is numeric. Example: bos_user gives false, a purely numeric form id gives true, and an id
     * containing letters gives false.
     */
    private static boolean isNoCodeForm(String entityNumber) {
        /** 这些实体不属于无代码表单 **/
        if ("bos_user".equals(entityNumber) || "68bde9ca00000eac".equals(entityNumber)
            || "bos_adminorg".equals(entityNumber) || "PKJP6FA0=V1".equals(entityNumber)) {
            return false;
        }

        return StringUtils.isNumeric(entityNumber);
    }

    /** 如果是模板则跳过权限校验 **/
    public static void verifyFuncPermPassTemp(FuncPermItemEnum item, String appid, String entityNumber) {
        // The order matters: forms that are not no-code go through the platform permission check
        // first, so the template skip below applies only to no-code forms.
        if (!isNoCodeForm(entityNumber)) {
            boolean check = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), null,
                entityNumber, item.getId());
            if (!check) {
                throw new RestApiException(ResManager.loadKDString("权限不足", "NoCodePermHelper_0",
                    "bos-nocode-common"));
            }
            return;
        }
        // No-code forms in template apps skip the function check.
        if (NcEntityTypeUtil.queryTemplateAppIds().contains(appid)) {
            return;
        }
        verifyFuncPerm(RequestContext.get().getCurrUserId(), item, entityNumber);
    }

    public static void verifyFuncPerm(FuncPermItemEnum item, String formid) {
        verifyFuncPerm(RequestContext.get().getCurrUserId(), item, formid);
    }

    public static void verifyFuncPerm(Long user, FuncPermItemEnum item, String formid) {
        // Delegates to checkFuncPerm, so a form that is not no-code passes without a service call.
        boolean check = checkFuncPerm(item, formid, user);
        if (!check) {
            throw new RestApiException(ResManager.loadKDString("权限不足", "NoCodePermHelper_0",
                "bos-nocode-common"));
        }
    }

    @NotNull
    public static List<QFilter> getDataPermFilters(String formId) {
        // The list is mutable, and an empty list means no extra restriction; forms that are not
        // no-code also get it empty.
        List<QFilter> filters = new ArrayList<>();

        if (!isNoCodeForm(formId)) {
            return filters;
        }

        long userId = RequestContext.get().getCurrUserId();
        try {
            logger.info("调用数据权限之前filters={}", filters);
            // Only the view rule is fetched, so these filters limit which rows a query can read.
            QFilter dataRuleFilter = NoCodePermissionServiceHelper.getDataRuleFilter(userId, formId,
                    PermItemEnum.of(FuncPermItemEnum.view.getId()));
            if (dataRuleFilter != null) {
                filters.add(dataRuleFilter);
            }
            logger.info("调用数据权限之后filters={}", filters);

        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
        return filters;
    }

    public static Map<String, Object> queryManagePerm(String appId) {
        Map<String, Object> result = new HashMap<>(2);
        long uid = RequestContext.get().getCurrUserId();
        // The user id is read once on the calling thread and captured, so both pooled tasks check
        // the same user without reading the request context themselves.
        CompletableFuture<Boolean> manage =
            CompletableFuture.supplyAsync(() -> checkUserAppManageInNoCode(uid, appId), pool);
        CompletableFuture<Boolean> use =
            CompletableFuture.supplyAsync(() -> checkUserAppUseInNoCode(uid, appId), pool);

        // join throws CompletionException if either task fails, and that escapes outside the try
        // below; after join, get returns at once.
        CompletableFuture.allOf(manage, use).join();
        try {
            result.put("manage", manage.get());
            result.put("use", use.get());
        } catch (Exception e) {
            throw new RestApiException(e);
        }

        return result;
    }

    /**
     * 判断当前用户是否有创建应用权限
     * 基座管理员或者基座轻应用都有创建权限
     *
     * @return
     */
    public static boolean checkUserAppCreateInNoCode() {
        long uid = RequestContext.get().getCurrUserId();
        // Creating apps is allowed to platform managers and to users who may use the fixed app id
        // from verifyPlatManage.
        return checkUserPlatManageInNoCode() || checkUserAppUseInNoCode(uid, "2HGKTA7HH43C");
    }

    /** 判断当前用户是否有基座级别管理权限 **/
    public static boolean checkUserPlatManageInNoCode() {
        long uid = RequestContext.get().getCurrUserId();
        // Administrators count as platform managers without a service call.
        return PermissionServiceHelper.isAdminUser(uid) || checkUserAppManageInNoCode(uid, "2HGKTA7HH43C");
    }

    /**
     * 判断当前用户是否有该应用管理权限
     *
     * @param uid
     * @param appId
     * @return
     */
    public static boolean checkUserAppManageInNoCode(Long uid, String appId) {
        try {
            // A missing app id returns false; only a failing service call produces
            // RestApiException here.
            return NoCodePermissionServiceHelper.getManageAppIds(uid).contains(appId);
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }

    /**
     * 判断当前用户是否有该可以使用的应用权限
     *
     * @param uid
     * @param appId
     * @return
     */
    public static boolean checkUserAppUseInNoCode(Long uid, String appId) {
        try {
            // Same pattern as checkUserAppManageInNoCode, against the usable rather than the
            // manageable app ids.
            return NoCodePermissionServiceHelper.getUsableAppIds(uid).contains(appId);
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }

    /**
     * 查询当前用户在当前表单的权限
     *
     * @param formId
     * @param ret
     */
    public static void queryFuncPermItems(String formId, HashMap<String, Object> ret) {
        long uid = RequestContext.get().getCurrUserId();
        try {
            // Granted ids unknown to FuncPermItemEnum are dropped, and each known one is stored
            // under its number with true.
            NoCodePermissionServiceHelper.getPermItems(uid, formId).stream()
                .filter(e1 -> FuncPermItemEnum.getById(e1) != null)
                .forEach(entry -> ret.put(FuncPermItemEnum.getById(entry).getNumber(), true));
            // Every enum value not yet present is then stored as false, so ret gains one entry per
            // enum value. Example: if only the view id is granted, view's number maps to true and
            // all other numbers to false. Keys already present before the call are never set to
            // false.
            Arrays.stream(FuncPermItemEnum.values()).filter(i -> ret.containsKey(i.getNumber()) == false)
                .forEach(i -> ret.put(i.getNumber(), false));
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }

    /** 修改管理员角色 **/
    public static void changeAdminRole(String appId, long userId, long oldUserId) {
        // The app must already have a system role; the first one found is taken as the admin role,
        // and without one Optional.get throws NoSuchElementException.
        List<Role> roles = NoCodePermissionServiceHelper.getRoleByAppId(appId);
        Optional<Role> admin = roles.stream().filter(Role::isSystem).findFirst();
        Role role = admin.get();
        RolePerm rolePerm = NoCodePermissionServiceHelper.getRolePerm(role.getId());

        // The old user is removed and the new one added in memory. Saving happens when the
        // removal or the add changes the set.
        boolean removed = rolePerm.getAssignUserIds().remove(oldUserId);
        // When the old and new ids are equal, removal and add both report a change, so the role is
        // saved with unchanged members.
        if (rolePerm.getAssignUserIds().add(userId) || removed) {
            NoCodePermissionServiceHelper.saveRolePerm(rolePerm);
            // saveRolePerm reports problems through the object's error list rather than by
            // throwing, so the list is checked after the save and turned into an exception
            // carrying the errors as JSON.
            if (!rolePerm.getErrors().isEmpty()) {
                logger.debug("生成应用管理员失败:\n" + JSONObject.toJSONString(rolePerm.getErrors()));
                throw new RestApiException(ResManager.loadKDString("生成应用管理员失败:", "NoCodePermHelper_1",
                    "bos-nocode-common") + JSONObject.toJSONString(rolePerm.getErrors()));
            }
        }
    }

    /**
     * 生成应用管理员
     *
     * @param appid
     */
    public static void genAdminRole(String appid) {
        List<Role> roles = NoCodePermissionServiceHelper.getRoleByAppId(appid);
        Optional<Role> admin = roles.stream().filter(Role::isSystem).findFirst();
        long uid = RequestContext.get().getCurrUserId();
        // Without a system role, a new admin role is created holding only the current user;
        // otherwise the current user is added to the existing one.
        if (!admin.isPresent()) {
            genAdminRole(uid, appid);
        } else {
            Role role = admin.get();
            RolePerm rolePerm = NoCodePermissionServiceHelper.getRolePerm(role.getId());
            // Set.add returns false when the user is already assigned, so repeated calls do not
            // save again.
            if (rolePerm.getAssignUserIds().add(uid)) {
                NoCodePermissionServiceHelper.saveRolePerm(rolePerm);
                if (!rolePerm.getErrors().isEmpty()) {
                    logger.debug("生成应用管理员失败:\n" + JSONObject.toJSONString(rolePerm.getErrors()));
                    throw new RestApiException(ResManager.loadKDString("生成应用管理员失败:", "NoCodePermHelper_1",
                        "bos-nocode-common") + JSONObject.toJSONString(rolePerm.getErrors()));
                }
            }
        }
    }

    public static void genAdminRole(Long uid, String appid) {
        // Builds a new system role for the app with all use and manage scopes, sort code 0 and the
        // localized admin name, assigned to the single given user.
        RolePerm role = new RolePerm();
        role.setAppId(appid);
        role.setSortCode(0);
        role.setSystem(true);
        role.setAppUseType(AppUseTypeEnum.ALL);
        role.setAppManageType(AppManageTypeEnum.ALL);
        role.setName(ResManager.loadKDString("管理员", "NoCodePermHelper_2", "bos-nocode-common"));
        // Collections.singleton gives an immutable one-element set.
        role.setAssignUserIds(Collections.singleton(uid));
        NoCodePermissionServiceHelper.saveRolePerm(role);
        if (!role.getErrors().isEmpty()) {
            logger.debug("生成应用管理员失败:\n" + JSONObject.toJSONString(role.getErrors()));
            throw new RestApiException(ResManager.loadKDString("生成应用管理员失败:", "NoCodePermHelper_1",
                "bos-nocode-common") + JSONObject.toJSONString(role.getErrors()));
        }
    }

    public static void delAppRoles(String appId) {
        // Deletion runs on the shared pool and the method returns at once; the caller gets neither
        // completion nor any exception from it.
        pool.execute(() -> NoCodePermissionServiceHelper.getRoleByAppId(appId).forEach(NoCodePermissionServiceHelper::deleteRole));
    }

    public static String getRoleName(String origin) {
        // Returns the text before the first dollar sign, and a name without one comes back whole.
        // Example: Sales$42 gives Sales, and Sales$42$7 also gives Sales.
        return origin.split(ROLE_NAME_SPLIT_REG)[0];
    }

    public static String setRoleName(String origin, String id) {
        // Inverse of getRoleName: origin Sales with id 42 gives Sales$42.
        return origin + ROLE_NAME_SPLIT + id;
    }

    public static boolean checkPublishEnt(String appId, String formId) {
        // Forms owned by the same app, or with no metadata row, are allowed without consulting
        // applied permissions.
        if (!isCrossApp(appId, formId)) {
            return true;
        }
        Map<String, Set<String>> appliedAppPerm =
            NoCodePermissionServiceHelper.getAppliedAppPerm(Collections.singletonList(appId));
        // A cross-app form is allowed only when it appears among the forms getAppliedAppPerm lists
        // for the app; an app with no entry allows none.
        Set<String> formids = appliedAppPerm.getOrDefault(appId, Collections.emptySet());
        return formids.contains(formId);
    }

    private static boolean isCrossApp(String appId, String formId) {
        QFilter idFilter = new QFilter(ID, "=", formId);
        DynamicObject dynamicObject =
            QueryServiceHelper.queryOne(BOS_DEVPN_FORMMETA, BIZ_APPID, new QFilter[] {idFilter});
        // App ids are compared case-insensitively, so a1 and A1 count as the same app.
        return Objects.nonNull(dynamicObject) && !appId.equalsIgnoreCase(dynamicObject.getString(BIZ_APPID));
    }

    public static QFilter[] combinePermFilter(String appId, String formId, QFilter[] filters) {
        try {
            // 模版不校验数据权限
            if (!NcEntityTypeUtil.queryTemplateAppIds().contains(appId)) {
                List<QFilter> permFilters = NoCodePermHelper.getDataPermFilters(formId);
                if (CollectionUtils.isNotEmpty(permFilters)) {
                    // ArrayUtils.addAll returns a new array with the caller's filters first and
                    // the permission filters after; the passed array itself is not changed.
                    filters = ArrayUtils.addAll(filters, permFilters.toArray(new QFilter[0]));
                    logger.debug("权限过滤器filter={}", Arrays.toString(permFilters.toArray()));
                }
            }
            return filters;
        } catch (RestApiException e) {
            logger.debug("combine perm filter error: {}", e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            logger.debug("combine perm filter error: {}", e.getMessage(), e);
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }

}
