/*
 * Tests NcEntityTypeUtil.checkRecordCount, which refuses new rows once a form's stored row count
 * plus the rows to add reaches the limit. bill stores a minimal designer document for a
 * BillEntity. When a table is given it also names that table and a route key, so the rows can be
 * counted.
 */
package kd.bos.nocode.utils;

import static kd.bos.nocode.TestHost.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.bos.nocode.TestHost;
import kd.bos.nocode.restapi.common.exception.RestApiException;

class NcEntityTypeUtilRecordCountTest {

    static void bill(String formId, String table) {
        String items = "[{\"_Type_\":\"BillEntity\",\"Id\":\"" + formId + "\",\"Key\":\"" + formId + "\""
                + (table == null ? "" : ",\"TableName\":\"" + table + "\",\"DBRouteKey\":\"i4\"") + "}]";
        TestHost.storeForm(formId, formId, "{\"formmeta\":{\"Items\":[{\"_Type_\":\"BillFormAp\",\"Id\":\"" + formId
                + "\"}]},\"entitymeta\":{\"Items\":" + items + "}}");
    }

    @Test
    void refusesWhenCachedRowsPlusNewRowsReachTheLimit() {
        TestHost.login(1L, "i4-records");
        bill("4301", "i4_t4301");
        sql("create table i4_t4301 (fid bigint)");
        sql("insert into i4_t4301 values (1), (2)");
        // 2 rows plus 99997 gives 99999, which passes.
        assertNull(NcEntityTypeUtil.checkRecordCount("4301", 99997));
        sql("insert into i4_t4301 values (3)");
        // After a third row is inserted, 99997 still passes, so the count of 2 is taken from a
        // cache; 2 plus 99998 reaches 100000 and is refused.
        assertNull(NcEntityTypeUtil.checkRecordCount("4301", 99997));
        assertEquals("此表单的记录数量已达到上限，无法录入", NcEntityTypeUtil.checkRecordCount("4301", 99998));
        bill("4302", null);
        // A form without a table gives null even for 99999 new rows, while an unknown form throws.
        assertNull(NcEntityTypeUtil.checkRecordCount("4302", 99999));
        assertThrows(RestApiException.class, () -> NcEntityTypeUtil.checkRecordCount("4309", 1));
    }
}
