package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;

class FuncUtilTest {

    @Test
    void dateFunctionPattern() {
        Matcher m = FuncUtil.HAS_DATE_FUNC_PATTERN.matcher("1 + DATEADD(NOW(), 1)");
        assertTrue(m.find());
        assertEquals("DATEADD", m.group(1));
        assertEquals("DATEADD(NOW()", m.group());
        assertFalse(FuncUtil.HAS_DATE_FUNC_PATTERN.matcher("NOW() + year(a)").find());
        assertFalse(FuncUtil.HAS_DATE_FUNC_PATTERN.matcher("MONTH").find());
    }
}
