/*
 * Tests TemplateEnabledUtil, which stores the enable-template flag on the t_meta_bizcloud row
 * whose fid is CLOUD. Without that row, setting the flag has no effect, and only the exact string
 * "true" enables it.
 */
package kd.bos.nocode.utils;

import static kd.bos.nocode.TestHost.sql;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TemplateEnabledUtilTest {

    /**
     * Id of the cloud row that holds the flag.
     */
    private static final String CLOUD = "2HGKCE94QELW";

    @Test
    void onlyExactTrueOfTheStoredCloudRowEnables() {
        // the cloud row of others is set aside and put back
        sql("update t_meta_bizcloud set fid = 'i4_away' where fid = ?", CLOUD);
        try {
            TemplateEnabledUtil.setEnableTemplate("true");
            // No row has the CLOUD id yet, so the set above stored nothing.
            assertFalse(TemplateEnabledUtil.isEnableTemplate());
            sql("insert into t_meta_bizcloud (fid, fnumber) values (?, ?)", CLOUD, "i4_nocode");
            // A newly inserted row starts disabled.
            assertFalse(TemplateEnabledUtil.isEnableTemplate());
            TemplateEnabledUtil.setEnableTemplate("true");
            assertTrue(TemplateEnabledUtil.isEnableTemplate());
            TemplateEnabledUtil.setEnableTemplate("TRUE");
            // The check is case sensitive, so "TRUE" turns the flag off.
            assertFalse(TemplateEnabledUtil.isEnableTemplate());
        } finally {
            // The test row is removed before the saved row gets its id back, so two rows never
            // share one fid.
            sql("delete from t_meta_bizcloud where fid = ?", CLOUD);
            sql("update t_meta_bizcloud set fid = ? where fid = 'i4_away'", CLOUD);
        }
    }
}
