/*
 * Tests that isEnableMyApi follows ncp.myapi.enable, set first as a system property and then
 * through ConfigurationUtil; the finally block restores both.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.util.ConfigurationUtil;

class MyApiUtilTest {

    private static final String KEY = "ncp.myapi.enable";

    @Test
    void followsProperty() {
        String old = System.getProperty(KEY);
        System.setProperty(KEY, "true");
        try {
            assertTrue(MyApiUtil.isEnableMyApi());
            // The value set through ConfigurationUtil is read on each call, so switching it flips
            // the result although the system property is still "true".
            ConfigurationUtil.setProperty(KEY, "false");
            assertFalse(MyApiUtil.isEnableMyApi());
            ConfigurationUtil.setProperty(KEY, "true");
            assertTrue(MyApiUtil.isEnableMyApi());
        } finally {
            // When there was no earlier value, the configuration falls back to "false" and the
            // system property is cleared.
            ConfigurationUtil.setProperty(KEY, old == null ? "false" : old);
            if (old == null) {
                System.clearProperty(KEY);
            }
        }
    }
}
