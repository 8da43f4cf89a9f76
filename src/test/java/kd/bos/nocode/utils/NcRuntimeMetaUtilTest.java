/*
 * Tests NcRuntimeMetaUtil against rows written straight into the metadata tables. Runtime meta is
 * read from a form's NOCODE-type row, and the field tree is built from that row's "FieldTree"
 * entry. The soft-delete flag also depends on the form's app. The meta helper writes the meta
 * rows, and the form helper links a form to an app whose version string decides whether soft
 * delete applies.
 */
package kd.bos.nocode.utils;

import static kd.bos.nocode.TestHost.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.RuntimeMetaType;
import kd.bos.nocode.TestHost;

class NcRuntimeMetaUtilTest {

    /**
     * The form id is used as both number and key, so a lookup by either finds the row.
     */
    static void meta(String form, String data) {
        sql("insert into t_meta_entity (fnumber, fkey, ftype, fdata) values (?, ?, ?, ?)", form, form,
                RuntimeMetaType.NOCODE.getValue(), data);
    }

    /**
     * The merge keyed on fid lets several forms share one app row without a duplicate-key error.
     */
    static void form(String formId, String appId, String version) {
        sql("merge into t_meta_bizapp (fid, fnumber, fbizcloudid, fversion) key (fid) values (?, ?, ?, ?)",
                appId, appId, "2HGKCE94QELW", version);
        TestHost.save("bos_formmeta", "id", formId, "bizappid", appId, "number", formId);
    }

    @Test
    void runtimeMetaIsTheFirstNoCodeRowOfTheForm() {
        assertTrue(NcRuntimeMetaUtil.getRuntimeMeta("4001").isEmpty());
        // A row of type 1 is not read, so the result stays empty until a NOCODE row exists.
        sql("insert into t_meta_entity (fnumber, fkey, ftype, fdata) values ('4001', '4001', 1, '{\"n\":0}')");
        assertTrue(NcRuntimeMetaUtil.getRuntimeMeta("4001").isEmpty());
        meta("4001", "{\"n\":1}");
        meta("4001", "{\"n\":2}");
        // With two NOCODE rows, the first one inserted (n = 1) wins.
        assertEquals(1, NcRuntimeMetaUtil.getRuntimeMeta("4001").get("n"));
    }

    @Test
    void fieldTreeTurnsNestedMapsIntoColumns() {
        assertTrue(NcRuntimeMetaUtil.getFieldTree("4002").isEmpty());
        meta("4003", "{\"n\":1}");
        // Meta without a "FieldTree" key also gives an empty list.
        assertTrue(NcRuntimeMetaUtil.getFieldTree("4003").isEmpty());
        meta("4002", "{\"FieldTree\":[{\"id\":\"e\",\"caption\":\"E\",\"type\":\"entry\",\"visible\":true,\"option\":"
                + "{\"children\":[{\"id\":\"c\",\"type\":\"text\",\"visible\":false,\"option\":{}}]}},"
                + "{\"id\":\"t\",\"visible\":true,\"option\":{\"children\":[\"x\"]}}]}");
        List<ShowColumnInfo> tree = NcRuntimeMetaUtil.getFieldTree("4002");
        assertEquals(2, tree.size());
        assertEquals("E", tree.get(0).getCaption());
        ShowColumnInfo child = ((List<ShowColumnInfo>) tree.get(0).getOption().get("children")).get(0);
        assertEquals("c", child.getId());
        assertFalse(child.isVisible());
        // Map children become ShowColumnInfo objects at every depth, while a non-map child such as
        // "x" is kept as it is.
        assertEquals(Arrays.asList("x"), tree.get(1).getOption().get("children"));
    }

    @Test
    void softDeletedOnlyInAppsWithSoftDelete() {
        TestHost.login(1L, "i4-softdelete");
        // Forms in app i4_sd1 (version starting 001) honour the flag; app i4_sd0 (version starting
        // 000) does not, as the 4013 assert shows.
        form("4011", "i4_sd1", "001.1.0.0.1");
        form("4012", "i4_sd1", "001.1.0.0.1");
        form("4013", "i4_sd0", "000.1.0.0.1");
        form("4014", "i4_sd1", "001.1.0.0.1");
        meta("4011", "{\"isSoftDeleted\":true}");
        // The string "true" counts the same as the boolean true.
        meta("4012", "{\"isSoftDeleted\":\"true\"}");
        meta("4013", "{\"isSoftDeleted\":true}");
        assertTrue(NcRuntimeMetaUtil.isSoftDeleted("4011"));
        assertTrue(NcRuntimeMetaUtil.isSoftDeleted("4012"));
        assertFalse(NcRuntimeMetaUtil.isSoftDeleted("4013"));
        // 4014 has no meta row at all, so it is not soft deleted.
        assertFalse(NcRuntimeMetaUtil.isSoftDeleted("4014"));
        sql("update t_meta_entity set fdata = '{}' where fkey = '4011'");
        // The answer is still true after the row is cleared, so it is held past the update;
        // logging in again drops it, and the cleared row then gives false.
        assertTrue(NcRuntimeMetaUtil.isSoftDeleted("4011"));
        TestHost.login(1L, "i4-softdelete");
        assertFalse(NcRuntimeMetaUtil.isSoftDeleted("4011"));
    }
}
