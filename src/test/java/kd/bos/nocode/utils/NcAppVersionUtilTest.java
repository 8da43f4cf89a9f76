/*
 * Tests NcAppVersionUtil: the app version derived from the database version, which apps enable
 * no-code runtime metadata and soft delete, answers for a form through its app, and version
 * parsing and comparing. Each test inserts i4_ rows and logs in under its own account name,
 * because answers are cached per account.
 */
package kd.bos.nocode.utils;

import static kd.bos.nocode.TestHost.sql;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.entity.DBVersion;
import kd.bos.nocode.TestHost;

class NcAppVersionUtilTest {

    @Test
    void appVersionFollowsTheDatabaseVersion() {
        String ver = DBVersion.getVer();
        // The app version is "001." put before the database version, and the finally block
        // restores the old value.
        sql("update t_meta_dbversion set fver = ?", "2.5.0.7");
        try {
            assertEquals("001.2.5.0.7", NcAppVersionUtil.getAppVersion());
        } finally {
            sql("update t_meta_dbversion set fver = ?", ver);
        }
    }

    static void app(String id, String cloud, String version) {
        sql("insert into t_meta_bizapp (fid, fnumber, fbizcloudid, fversion) values (?, ?, ?, ?)", id, id, cloud, version);
    }

    @Test
    void onlyNoCodeAppsOfFivePartVersionsWithPositiveMainVersion() {
        TestHost.login(1L, "i4-versions");
        String nc = "2HGKCE94QELW";
        app("i4_v5", nc, "001.2.0.0.1");
        app("i4_v0", nc, "000.2.0.0.1");
        app("i4_v3", nc, "1.2.3");
        app("i4_vn", nc, null);
        app("i4_vx", "i4_cloud", "001.2.0.0.1");
        // Only i4_v5 qualifies, with five parts, main version 001 and the no-code cloud. i4_v0 has
        // main version 000, i4_v3 has three parts, i4_vn has none, i4_vx is in another cloud, and
        // the blank id matches no app.
        assertTrue(NcAppVersionUtil.isEnableNcRuntimeMetaByApp("i4_v5"));
        assertTrue(NcAppVersionUtil.isEnableSoftDeleteByApp("i4_v5"));
        for (String appId : new String[] {"i4_v0", "i4_v3", "i4_vn", "i4_vx", " "}) {
            assertFalse(NcAppVersionUtil.isEnableNcRuntimeMetaByApp(appId), appId);
            assertFalse(NcAppVersionUtil.isEnableSoftDeleteByApp(appId), appId);
        }
        // cached per account until an app is missing
        sql("update t_meta_bizapp set fversion = '1.0' where fid = 'i4_v5'");
        assertTrue(NcAppVersionUtil.isEnableNcRuntimeMetaByApp("i4_v5"));
        TestHost.login(1L, "i4-versions2");
        // A fresh account reads the changed version "1.0", which is not five parts, and so answers
        // false.
        assertFalse(NcAppVersionUtil.isEnableNcRuntimeMetaByApp("i4_v5"));
        TestHost.login(1L, "i4-versions");
        app("i4_v6", nc, "002.0.0.0.0");
        // Asking for the new app i4_v6 misses the cache and reloads it, which also picks up
        // i4_v5's changed version.
        assertTrue(NcAppVersionUtil.isEnableNcRuntimeMetaByApp("i4_v6"));
        assertFalse(NcAppVersionUtil.isEnableNcRuntimeMetaByApp("i4_v5"));
    }

    @Test
    void formsAnswerByTheirApp() {
        TestHost.login(1L, "i4-forms");
        app("i4_f1", "2HGKCE94QELW", "001.0.0.0.1");
        TestHost.save("bos_formmeta", "id", "4021", "bizappid", "i4_f1", "number", "4021");
        TestHost.save("bos_formmeta", "id", "4022", "bizappid", "i4_f0", "number", "4022");
        assertTrue(NcAppVersionUtil.isEnableNcRuntimeMetaByForm("4021"));
        assertTrue(NcAppVersionUtil.isEnableSoftDeleteByForm("4021"));
        for (String formId : new String[] {"4022", "4029"}) {
            // 4022 points to the app i4_f0, which has no row, and 4029 has no form record; both
            // give false rather than throwing.
            assertFalse(NcAppVersionUtil.isEnableNcRuntimeMetaByForm(formId), formId);
            assertFalse(NcAppVersionUtil.isEnableSoftDeleteByForm(formId), formId);
        }
    }

    @Test
    void ncVersionAndCompare() throws Exception {
        // Only a five-part version yields its first part as the nc version; "7.2.3" yields 0.
        assertEquals(1, NcAppVersionUtil.getNcVer("001.2.3.4.5"));
        assertEquals(0, NcAppVersionUtil.getNcVer("7.2.3"));
        assertEquals(1, NcAppVersionUtil.compareNcVer("002.1.1.1.1", "001.9.9.9.9"));
        // "1.2" counts as nc version 0, below 1.
        assertEquals(-1, NcAppVersionUtil.compareNcVer("1.2", "001.9.9.9.9"));
        assertThrows(NumberFormatException.class, () -> NcAppVersionUtil.getNcVer("a.2.3.4.5"));
        assertEquals("compareVersion error:illegal params.",
                assertThrows(Exception.class, () -> NcAppVersionUtil.compareNcVer(null, "1")).getMessage());
        // Parts are compared as numbers, so 10 beats 9; "1.0.0" against "9.9" is settled by the
        // first part.
        assertTrue(NcAppVersionUtil.compareVersion("1.10", "1.9") > 0);
        assertTrue(NcAppVersionUtil.compareVersion("1.12", "1.13") < 0);
        assertEquals(0, NcAppVersionUtil.compareVersion("1.2.3", "1.2.3"));
        assertTrue(NcAppVersionUtil.compareVersion("1.0.0", "9.9") < 0);
        assertTrue(NcAppVersionUtil.compareVersion("5.1", "4.9.9") > 0);
        // With an equal prefix, the version with fewer parts is the smaller one.
        assertTrue(NcAppVersionUtil.compareVersion("1.2", "1.2.0") < 0);
        assertThrows(Exception.class, () -> NcAppVersionUtil.compareVersion("1", null));
    }
}
