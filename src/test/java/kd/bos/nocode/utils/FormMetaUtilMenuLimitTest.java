/*
 * Tests the count of form menus in visible no-code apps and the limit check built on that count.
 * Because other tests share the database, counts are compared as the change from the value read
 * before this test's inserts. The limit test writes the cached count directly to reach the
 * boundary, and it restores env.type.ncp afterwards.
 */
package kd.bos.nocode.utils;

import static kd.bos.nocode.TestHost.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;

class FormMetaUtilMenuLimitTest {

    static void menu(String id, String appId, String formId) {
        sql("insert into t_meta_menuruntime (fid, fappid, fformid) values (?, ?, ?)", id, appId, formId);
    }

    @Test
    void countsAndListsTheFormMenusOfVisibleNoCodeApps() {
        int count = FormMetaUtil.getMenuCountInNoCodeCloud();
        List<String> ids = FormMetaUtil.getAllFormIds();
        sql("insert into t_meta_bizapp (fid, fbizcloudid) values ('i4_m1', '2HGKCE94QELW')");
        sql("insert into t_meta_bizapp (fid, fbizcloudid, fvisible) values ('i4_m2', '2HGKCE94QELW', '0')");
        sql("insert into t_meta_bizapp (fid, fbizcloudid) values ('i4_m3', 'i4_cloud')");
        menu("i4_mn1", "i4_m1", "4201");
        menu("i4_mn2", "i4_m1", " ");
        menu("i4_mn3", "i4_m1", null);
        menu("i4_mn4", "i4_m2", "4202");
        menu("i4_mn5", "i4_m3", "4203");
        // Only i4_mn1 adds to the count: i4_m2 is hidden by fvisible '0', i4_m3 is in another
        // cloud, and the blank and null form ids are skipped.
        assertEquals(count + 1, FormMetaUtil.getMenuCountInNoCodeCloud());
        List<String> added = new ArrayList<>(FormMetaUtil.getAllFormIds());
        ids.forEach(added::remove);
        assertEquals(Arrays.asList("4201"), added);
    }

    @Test
    void checkMenuCountRefusesAtTheCachedLimitOutsideNcp() {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache("nocode-formmetautil", new DistributeCacheHAPolicy());
        String key = "NoCode-Menus-Count";
        // The first check stores the current count in the cache under NoCode-Menus-Count.
        assertNull(FormMetaUtil.checkMenuCount());
        String counted = String.valueOf(FormMetaUtil.getMenuCountInNoCodeCloud());
        assertEquals(counted, cache.get(key));
        sql("insert into t_meta_bizapp (fid, fbizcloudid) values ('i4_m4', '2HGKCE94QELW')");
        menu("i4_mn6", "i4_m4", "4204");
        // A new menu leaves the cached value unchanged, so the check keeps reading the cache
        // rather than counting again.
        assertNull(FormMetaUtil.checkMenuCount());
        assertEquals(counted, cache.get(key));
        cache.put(key, "9999", 60);
        // 9999 still passes, while 10000 is refused, so the limit is reached at 10000.
        assertNull(FormMetaUtil.checkMenuCount());
        cache.put(key, "10000", 60);
        assertEquals("表单数量已达到上限，无法创建", FormMetaUtil.checkMenuCount());
        String ncp = System.getProperty("env.type.ncp");
        System.setProperty("env.type.ncp", "true");
        try {
            // With env.type.ncp set to "true" the check gives null even at 10000.
            assertNull(FormMetaUtil.checkMenuCount());
        } finally {
            if (ncp == null) {
                System.clearProperty("env.type.ncp");
            } else {
                System.setProperty("env.type.ncp", ncp);
            }
        }
    }
}
