/*
 * Looks up form and app metadata for the no-code module. It resolves a form's app id by form id or
 * form number, maps form ids to numbers and back, and builds an app's default home-page unit. It
 * also counts and lists menu-bound forms in the business cloud whose id is fixed in the SQL, and
 * filters an app's menus to those whose forms still exist. App-id lookups are memoised through
 * ThreadCache under a key built from the argument. The menu count behind checkMenuCount lives in a
 * distributed cache for 60 seconds. Menu queries run raw SQL on the meta route inside a trace
 * span; entity lookups go through the service helpers.
 */
package kd.bos.nocode.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.id.ID;
import kd.bos.lang.Lang;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.restapi.common.util.StringUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

public class FormMetaUtil {

    private static final String BOS_DEVP_METADATAUNIT = "bos_devp_metadataunit";
    private static final String PROP_NUMBER = "number";
    private static final String PROP_NAME = "name";
    private static final String BIZAPP = "bizapp";

    private static final String REGION_KEY = "nocode-formmetautil";
    /**
     * A shared sessionless cache region; in this class it holds only the menu count, stored as a
     * string.
     */
    private static final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION_KEY, new DistributeCacheHAPolicy());

    /**
     * Counts runtime menus whose form id is neither null nor a single space, in visible apps of
     * the fixed cloud. The listing query below excludes only null, so getAllFormIds drops blank
     * ids in Java.
     */
    private static final String SQL_MENU_COUNT_IN_NOCODE_CLOUND = " SELECT count(M.FID) FROM t_meta_menuruntime M INNER JOIN t_meta_bizapp A ON M.fappid = A.fid \n WHERE A.FBIZCLOUDID='2HGKCE94QELW' AND A.fvisible = '1' AND M.fformid is not null AND M.fformid <> ' '";
    private static final String SQL_ALL_FORMID_IN_NOCODE_CLOUND = " SELECT M.FFORMID FROM t_meta_menuruntime M INNER JOIN t_meta_bizapp A ON M.fappid = A.fid \n WHERE A.FBIZCLOUDID='2HGKCE94QELW' AND A.fvisible = '1' AND M.fformid is not null";
    /**
     * checkMenuCount compares with >=, so with 9999 menus one more can still be created and at
     * 10000 creation is refused.
     */
    private static final int MAX_MENU_COUNT = 10000;

    private static final String CACHE_KEY_MENUS_COUNT = "NoCode-Menus-Count";
    /**
     * Seconds. The cached count can lag real changes by up to a minute, so several creations
     * within that window all see the same stale count.
     */
    private static final int CACHE_KEY_MENUS_TIMEOUT = 60;// s

    /**
     * 系统标准表单“首页（启动页）”，其编码固有
     */
    private static final String BAS_APPSTARTED = "bas_appstarted";
    private static final String ENTITY_META = "bos_entitymeta";
    private static final String ID_2 = "id";
    /**
     * The app id returned for reference bills of user or org.
     */
    private static final String baseService_bizAppID = "83bfebc8000037ac";

    private FormMetaUtil() {

    }

    public static String getAppIdByFormId(String formId) {

        // Checks run in order: reference bills of user or org map to baseService_bizAppID, then
        // ids starting with bos_nocode_ or bos_nc_ map to a fixed app id. Only after that is form
        // metadata loaded, using the id returned by NcEntityTypeUtil.getRealBillEntityId.
        return (String) ThreadCache.get("nc.AppIdByFormId." + formId, () -> {
            if (NcEntityTypeUtil.isRefBillOfUser(formId) || NcEntityTypeUtil.isRefBillOfOrg(formId)) {
                return baseService_bizAppID;
            }
            if (formId.startsWith("bos_nocode_") || formId.startsWith("bos_nc_")) {
                return "2HGKTA7HH43C";
            }

            String realBillEntityId = NcEntityTypeUtil.getRealBillEntityId(formId);

            Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("bos_formmeta", "id,bizappid",
                    new QFilter("id", "=", realBillEntityId).toArray());
            // A null or empty map means no form has that id, and the lookup fails with a
            // RestApiException instead of returning null.
            if (Objects.isNull(map) || map.isEmpty()) {
                throw new RestApiException(ResManager.loadKDString("表单不存在，可能已经被删除", "FormMetaUtil_0", "bos-nocode-common"));
            }
            // loadFromCache returns a map keyed by primary key; with a filter on id, the first
            // value is taken as the form's row.
            DynamicObject formMeta = new ArrayList<>(map.values()).get(0);
            return formMeta.getString("bizappid");
        });
    }

    public static String getAppIdByFormNumber(String entityNumber) {
        // Same ordering as getAppIdByFormId, but it matches on number, skips the real-bill-id
        // mapping and uses loadSingle rather than the cached load.
        return (String) ThreadCache.get("nc.AppIdByFormNumber." + entityNumber, () -> {
            if (NcEntityTypeUtil.isRefBillOfUser(entityNumber) || NcEntityTypeUtil.isRefBillOfOrg(entityNumber)) {
                return baseService_bizAppID;
            }
            if (entityNumber.startsWith("bos_nocode_") || entityNumber.startsWith("bos_nc_")) {
                return "2HGKTA7HH43C";
            }

            DynamicObject formMeta = BusinessDataServiceHelper.loadSingle("bos_formmeta", "id,bizappid",
                    new QFilter("number", "=", entityNumber).toArray());
            if (Objects.isNull(formMeta)) {
                throw new RestApiException(ResManager.loadKDString("表单不存在，可能已经被删除", "FormMetaUtil_0", "bos-nocode-common"));
            }
            return formMeta.getString("bizappid");
        });
    }

    public static String getFormNumberById(String formId) {
        return MetadataDao.getNumberById(formId);
    }

    public static String getFormIdByNumber(String formNumber) {
        return MetadataDao.getIdByNumber(formNumber, MetaCategory.Form);
    }

    /**
     * Long.toString yields only digits, plus a minus sign for a negative id, so the result needs
     * no URL encoding.
     */
    public static String genIdUrlFriendly() {
        return Long.toString(ID.genLongId());
    }

    /**
     * Builds an in-memory metadata unit numbered MainPage, with localized home-page names for
     * zh_CN, zh_TW and en_US. It has seq 1, isleaf 0, type "1" and single-space parent fields, and
     * is bound to the app's id. The app row and the unit are then converted together into
     * AppMetadata.
     */
    public static AppMetadata createNewAppMeta(DynamicObject appObject) {
        Map<String, String> nameLocals = new HashMap<>();
        nameLocals.put(Lang.zh_CN.name(), ResManager.loadKDString("首页", "FormMetaUtil_1", "bos-nocode-common"));
        nameLocals.put(Lang.zh_TW.name(), ResManager.loadKDString("首頁", "FormMetaUtil_2", "bos-nocode-common"));
        nameLocals.put(Lang.en_US.name(), "Home");

        LocaleString name = LocaleString.fromMap(nameLocals);

        DynamicObject unitObject = BusinessDataServiceHelper.newDynamicObject(BOS_DEVP_METADATAUNIT);
        unitObject.set("seq", 1);
        unitObject.set(PROP_NUMBER, "MainPage");
        unitObject.set(PROP_NAME, name);
        unitObject.set("isleaf", 0);
        unitObject.set(BIZAPP, appObject.get("id"));
        unitObject.set("parentunit", " ");
        unitObject.set("parentunitid", " ");
        unitObject.set("type", "1");

        DynamicObject[] objects = {appObject, unitObject};
        return AppMetaServiceHelper.convertDynamicObjectsToAppMetadata(objects);
    }

    public static String checkMenuCount() {
        // Only a property value of "true", in any letter case, lifts the limit; a missing or any
        // other value keeps it.
        String ncp = System.getProperty("env.type.ncp", "false");
        // NCP环境不限制
        if (Boolean.parseBoolean(ncp)) {
            return null;
        }

        // Returns null when creation is allowed, or a localized message once the limit is reached.
        // On a blank or missing cache entry it counts from the database and stores the result. A
        // non-numeric cached value would throw NumberFormatException.
        String sMenusCount = (String) cache.get(CACHE_KEY_MENUS_COUNT);
        int menuCountInNoCodeCloud = 0;
        if (StringUtils.isNotBlank(sMenusCount)) {
            menuCountInNoCodeCloud = Integer.parseInt(sMenusCount);
        } else {
            menuCountInNoCodeCloud = getMenuCountInNoCodeCloud();
            cache.put(CACHE_KEY_MENUS_COUNT, String.valueOf(menuCountInNoCodeCloud), CACHE_KEY_MENUS_TIMEOUT);
        }

        if (menuCountInNoCodeCloud >= MAX_MENU_COUNT) {
            return ResManager.loadKDString("表单数量已达到上限，无法创建", "FormMetaUtil_3", "bos-nocode-common");
        }

        return null;
    }

    /**
     * The callback reads one row and returns 0 if there is none. try-with-resources closes the
     * trace span even when the query throws.
     */
    public static int getMenuCountInNoCodeCloud() {

        try (EntityTraceSpan span = EntityTracer.create("span-nocode", "getMenuCountInNoCodeCloud")) {
            return (Integer) DB.query(DBRoute.meta, SQL_MENU_COUNT_IN_NOCODE_CLOUND, null, resultSet -> {
                if (resultSet.next()) {
                    return resultSet.getInt(1);
                }
                return 0;
            });

        }

    }

    /**
     * The callback fills formIds directly, and this method returns that same list, not DB.query's
     * result. Duplicates are kept.
     */
    public static List<String> getAllFormIds() {
        List<String> formIds = new ArrayList<>(1024);
        try (EntityTraceSpan span = EntityTracer.create("span-nocode", "getMenuCountInNoCodeCloud")) {
            DB.query(DBRoute.meta, SQL_ALL_FORMID_IN_NOCODE_CLOUND, null, resultSet -> {
                while (resultSet.next()) {
                    String formId = resultSet.getString(1);
                    // Also drops the single-space ids that the listing SQL lets through.
                    if (org.apache.commons.lang3.StringUtils.isNotBlank(formId)) {
                        formIds.add(formId);
                    }
                }
                return formIds;
            });
        }
        return formIds;
    }


    /**
     * For "A,F" this returns "F". With more commas only the second segment is kept, so "A,F,X"
     * gives "F". A value ending in its only comma, such as "A,", throws
     * ArrayIndexOutOfBoundsException because split drops trailing empty strings.
     */
    public static String getRealFormIdExcludeAppId(String formId) {
        return formId.contains(",") ? formId.split(",")[1] : formId;
    }

    /**
     * Reads entity metadata numbers for the app; duplicate numbers collapse in the returned set.
     */
    public static Set<String> getAllEntityNumbersByAppId(String appId) {
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_META, PROP_NUMBER, new QFilter(BIZAPP, "=", appId).toArray());
        return dynamicObjects.stream().map(e -> e.getString(PROP_NUMBER)).collect(Collectors.toSet());
    }

    /**
     * 根据应用id，获取menuruntime中所有formIds
     * @param appId
     * @return
     */
    public static Set<String> getMenuFormIdsByAppId(String appId) {
        // Blank form ids are filtered out, so menus without a form contribute nothing, and the
        // home page is already removed by getValidMenusByAppId.
        return getValidMenusByAppId(appId).stream().map(AppMenuInfo::getFormId)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toSet());
    }


    /**
     * 根据应用id，获取有效的菜单。当菜单的formId对应表单已删除时，认为对应的菜单也无效。
     *
     * @param appId
     * @return
     */
    public static List<AppMenuInfo> getValidMenusByAppId(String appId) {

        // Makes two passes over the app's menus. The first gathers candidate form ids, and one
        // primary-key query keeps those still present in bos_entitymeta. The second keeps menus
        // that have no form id or whose id survived. The start page is skipped in both passes.
        List<AppMenuInfo> appMenus = AppMetadataCache.getAppMenusInfoByAppId(appId);
        Set<String> menuFormIds = appMenus.stream()
                // 系统表单“首页（启动页）”不列入有效菜单
                .filter(menu -> !BAS_APPSTARTED.equalsIgnoreCase(menu.getEntityNumber()))
                .map(AppMenuInfo::getFormId)
                .filter(StringUtils::isNotBlank).collect(Collectors.toSet());

        List<Object> pkIds = QueryServiceHelper.queryPrimaryKeys(ENTITY_META,
                new QFilter(ID_2, "in", menuFormIds).toArray(),
                ID_2, menuFormIds.size() + 1);
        // Keys are turned into strings with String.valueOf so they can be compared with menu form
        // ids, which are strings.
        Set<String>  validFormIds = pkIds.stream().filter(Objects::nonNull).map(String::valueOf).collect(Collectors.toSet());

        return appMenus.stream()
                // 系统表单“首页（启动页）”不列入有效菜单
                .filter(menu -> !BAS_APPSTARTED.equalsIgnoreCase(menu.getEntityNumber()))
                // 无formId或者有效FormId才符合要求
                .filter(menu -> StringUtils.isBlank(menu.getFormId()) || validFormIds.contains(menu.getFormId()))
                .collect(Collectors.toList());

    }

    /**
     * 对表单名称做合法性校验和处理
     */
    public static String getValidFormName(String name) {
        // XSS cleaning runs before the length check. A name over 50 characters keeps its first 47
        // and gains "...", so a 60-character name becomes exactly 50.
        name = StringUtil.cleanXSSParam(name);
        return name.length() > 50 ? name.substring(0, 47) + "..." : name;
    }

}
