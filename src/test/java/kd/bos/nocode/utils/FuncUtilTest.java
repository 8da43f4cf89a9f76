/*
 * Tests the no-code function library: the group ids and function ids in order, that repeated calls
 * return one cached FunctionTypes instance, and the pattern that finds date functions in a
 * formula.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.function.FunctionGroup;
import kd.bos.entity.function.FunctionType;
import kd.bos.entity.function.FunctionTypes;

class FuncUtilTest {

    @Test
    void noCodeLibrary() {
        FunctionTypes types = FuncUtil.getNoCodeFunctionType();
        assertEquals(Arrays.asList("Math", "ncp-math", "String", "DateTime", "ncp-adv"),
                types.getFunctionGroups().stream().map(FunctionGroup::getId).collect(Collectors.toList()));
        assertEquals(Arrays.asList("ABS", "ROUND", "LEFT", "LEN", "NOW", "DATEADD", "SUM", "AVERAGE", "MAX", "MIN",
                "MOD", "IF", "AND", "OR", "NOT", "ISNULL"),
                types.getFunctionTypes().stream().map(FunctionType::getId).collect(Collectors.toList()));
        // assertSame shows the types are kept and handed out again, not rebuilt on each call,
        // including through the function library.
        assertSame(types, FuncUtil.getNoCodeFunctionType());
        assertSame(types, FuncUtil.getNoCodeFuncLib().getFunctionTypes());
    }

    @Test
    void dateFunctionPattern() {
        Matcher m = FuncUtil.HAS_DATE_FUNC_PATTERN.matcher("1 + DATEADD(NOW(), 1)");
        assertTrue(m.find());
        assertEquals("DATEADD", m.group(1));
        // The match ends at the first ")", so it takes "DATEADD(NOW()", with group 1 holding only
        // the function name.
        assertEquals("DATEADD(NOW()", m.group());
        // Neither "NOW(" nor lower-case "year(" matches, and a name without an opening parenthesis
        // never matches.
        assertFalse(FuncUtil.HAS_DATE_FUNC_PATTERN.matcher("NOW() + year(a)").find());
        assertFalse(FuncUtil.HAS_DATE_FUNC_PATTERN.matcher("MONTH").find());
    }
}
