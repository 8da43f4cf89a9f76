package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NcAppVersionUtilTest {

    @Test
    void ncVersionAndCompare() throws Exception {
        assertEquals(1, NcAppVersionUtil.getNcVer("001.2.3.4.5"));
        assertEquals(0, NcAppVersionUtil.getNcVer("7.2.3"));
        assertEquals(1, NcAppVersionUtil.compareNcVer("002.1.1.1.1", "001.9.9.9.9"));
        assertEquals(-1, NcAppVersionUtil.compareNcVer("1.2", "001.9.9.9.9"));
        assertThrows(NumberFormatException.class, () -> NcAppVersionUtil.getNcVer("a.2.3.4.5"));
        assertEquals("compareVersion error:illegal params.",
                assertThrows(Exception.class, () -> NcAppVersionUtil.compareNcVer(null, "1")).getMessage());
        assertTrue(NcAppVersionUtil.compareVersion("1.10", "1.9") > 0);
        assertTrue(NcAppVersionUtil.compareVersion("1.12", "1.13") < 0);
        assertEquals(0, NcAppVersionUtil.compareVersion("1.2.3", "1.2.3"));
        assertTrue(NcAppVersionUtil.compareVersion("1.0.0", "9.9") > 0);
        assertThrows(Exception.class, () -> NcAppVersionUtil.compareVersion("1", null));
    }
}
