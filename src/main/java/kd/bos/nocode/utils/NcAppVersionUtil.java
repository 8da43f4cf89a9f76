/*
 * Builds and compares dot-separated application version strings and decides per application or
 * form whether no-code runtime metadata and soft delete apply. Application versions come from one
 * metadata query cached under a single key in NcLocalCacheUtil. That cache is dropped and reloaded
 * once when a requested application is missing. The form-based checks resolve the application
 * through FormMetaUtil and answer false when that lookup throws KDException.
 */
package kd.bos.nocode.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.DBVersion;
import kd.bos.exception.KDException;

public abstract class NcAppVersionUtil {
    private static final String APP_MAIN_VERSION = "001.";
    //按照固定主版本号和数据库版本生成应用版本号
    public static String getAppVersion() {
        // The result starts with "001.", so getNcVer yields 1 for it only if DBVersion.getVer()
        // supplies at least four more dot-separated parts.
        return APP_MAIN_VERSION + DBVersion.getVer();
    }
    public static int getNcVer(String version) {
        String[] split = version.split("\\.");
        // A version with fewer than five parts counts as non-nc and gets 0. For example,
        // "001.2.3.4.5" gives 1, while "1.2.3" gives 0. A non-numeric first part throws
        // NumberFormatException.
        if (split.length < 5) {
            return 0;
        }
        return Integer.parseInt(split[0]);
    }
    /**
     * 比较两个版本号的nc主版本号大小,version1大于version2，则返回正值,等于则返回零，小于则返回负值
     *
     * @param version1 版本号
     * @param version2 版本号
     * @return int
     * @throws Exception 参数不合法或发生异常，则抛出Exception
     */
    public static int compareNcVer(String version1, String version2) throws Exception {
        if (version1 == null || version2 == null) {
            throw new Exception("compareVersion error:illegal params.");
        }

        int ncVer1 =getNcVer(version1);
        int ncVer2 =getNcVer(version2);

        // Plain subtraction of the two leading numbers, so only the sign is meaningful to callers.
        return ncVer1 - ncVer2;
    }

    /**
     * 比较两个正常版本号的大小,version1大于version2，则返回正值,等于则返回零，小于则返回负值，version1和version2至少得是正常版本号
     *
     * @param version1 正常版本号
     * @param version2 正常版本号
     * @return int
     * @throws Exception 参数不合法或发生异常，则抛出Exception
     */
    public static int compareVersion(String version1, String version2) throws Exception {
        if (version1 == null || version2 == null) {
            throw new Exception("compareVersion error:illegal params.");
        }

        String[] versionArray1 = version1.split("\\.");
        String[] versionArray2 = version2.split("\\.");
        int diff = 0;
        // Segments are compared first by length and then lexicographically, which orders digit
        // strings numerically without parsing them. "1.10" against "1.9" gives diff 1, because
        // "10" is longer than "9". The loop stops at the first nonzero diff.
        for (int idx = 0; idx < Math.min(versionArray1.length, versionArray2.length) && (diff = versionArray1[idx].length() - versionArray2[idx].length()) == 0 && (diff = versionArray1[idx].compareTo(versionArray2[idx])) == 0; idx++) {
        }

        // When the shorter one matches the start of the longer, the one with more parts is greater.
        diff = diff != 0 ? diff : versionArray1.length - versionArray2.length;

        return diff;
    }

    private static final String CACHETYPE_APP_VERSIONS = "CacheType_App_Versions";
    private static final String CACHE_KEY_ALL = "All";
    private static Map<String, String> getAllAppVersions() {
        // The loader runs only on a cache miss. The map maps application id to version.
        return NcLocalCacheUtil.getOrCreate(CACHETYPE_APP_VERSIONS, CACHE_KEY_ALL, key -> {
            // Only rows whose fbizcloudId equals the literal are loaded, so other applications are
            // never found.
            String sql = "select FID,FVERSION from T_META_BIZAPP where fbizcloudId='2HGKCE94QELW'";
            ResultSetHandler<Map<String, String>> action = rs -> {
                Map<String, String> map = new HashMap<>(16);
                while (rs.next()) {
                    map.put(rs.getString("FID"), rs.getString("FVERSION"));
                }
                return map;
            };
            return DB.query(DBRoute.meta, sql, null, action);
        });
     }
    private static String getAppVersion(String appId) {
        Map<String, String> allAppVersions = getAllAppVersions();
        // 缓存中没有该应用时重新加载
        if (allAppVersions.isEmpty() || !allAppVersions.containsKey(appId)) {
            NcLocalCacheUtil.removeCacheByKey(CACHETYPE_APP_VERSIONS, CACHE_KEY_ALL);
            allAppVersions = getAllAppVersions();
        }
        return allAppVersions.get(appId);
    }

    /**
     * 判断应用是否启用软删除
     *
     * @param appId 应用ID
     */
    public static boolean isEnableSoftDeleteByApp(String appId) {
        // 判定逻辑：nc应用就启用软删除
        return isEnableNcRuntimeMetaByApp(appId);
    }

    /**
     * 判断视图所属的应用是否启用软删除。判断逻辑：通过视图获得应用ID，然后判断应用是否启用软删除
     *
     * @param formId 视图ID
     */
    public static boolean isEnableSoftDeleteByForm(String formId) {
        try {
            // Any KDException from resolving the form's application yields false rather than
            // propagating.
            String appId = FormMetaUtil.getAppIdByFormId(formId);
            return isEnableSoftDeleteByApp(appId);
        } catch (KDException ex) {
            return false;
        }
    }

    public static boolean isEnableNcRuntimeMetaByApp(String appId) {
        if (StringUtils.isBlank(appId)) {
            return false;
        }
        String appVersion = getAppVersion(appId);
        if (StringUtils.isBlank(appVersion)) {
            return false;
        }

        int appNcVersion = getNcVer(appVersion);
        // True only for a version with at least five parts whose first part parses to a positive
        // number.
        return appNcVersion > 0;
    }

    public static boolean isEnableNcRuntimeMetaByForm(String formId) {
        try {
            String appId = FormMetaUtil.getAppIdByFormId(formId);
            return isEnableNcRuntimeMetaByApp(appId);
        } catch (KDException ex) {
            return false;
        }
    }

    private NcAppVersionUtil() {
        throw new IllegalStateException("NcAppVersionUtil class");
    }
}
