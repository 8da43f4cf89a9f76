/*
 * Checks no-code bill detection against runtime metadata rows written straight into t_meta_entity,
 * before and after the stored flag is flipped.
 */
package kd.bos.nocode;

import static kd.bos.nocode.TestHost.sql;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.entity.RuntimeMetaType;
import kd.bos.nocode.utils.NcEntityTypeUtil;

class NoCodeRuntimeServiceImplTest {

    @Test
    void noCodeBillsAreTheFormsWhoseRuntimeMetaSaysSo() {
        sql("insert into t_meta_entity (fnumber, fkey, ftype, fdata) values (?, ?, ?, ?)", "4401", "4401",
                RuntimeMetaType.NOCODE.getValue(), "{\"isNoCodeBill\":true}");
        // Only 4401 has a row; 4402 has none and so is not a no-code bill.
        assertTrue(NcEntityTypeUtil.isNoCodeBill("4401"));
        assertFalse(NcEntityTypeUtil.isNoCodeBill("4402"));
        // The test expects a comma-separated list to pass when one entry qualifies, bos_user to
        // pass without any metadata row, and the empty string to fail.
        assertTrue(NcEntityTypeUtil.isNoCodeBillOrUserOrOrg("i4_app,4401"));
        assertTrue(NcEntityTypeUtil.isNoCodeBillOrUserOrOrg("bos_user"));
        assertFalse(NcEntityTypeUtil.isNoCodeBillOrUserOrOrg(""));
        assertFalse(NcEntityTypeUtil.isNoCodeBillOrUserOrOrg("4402"));
        // With the flag set to false the form fails both checks, so the stored value, not the
        // row's presence, decides.
        sql("update t_meta_entity set fdata = '{\"isNoCodeBill\":false}' where fkey = '4401'");
        assertFalse(NcEntityTypeUtil.isNoCodeBill("4401"));
        assertFalse(NcEntityTypeUtil.isNoCodeBillOrUserOrOrg("4401"));
    }
}
