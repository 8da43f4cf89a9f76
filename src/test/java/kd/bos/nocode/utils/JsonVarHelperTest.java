/*
 * Tests that ${proc.*} variables are rewritten to ${jsonVar.*}, and that extracting then parsing
 * maps each distinct jsonVar back to its proc form.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class JsonVarHelperTest {

    @Test
    void extractThenParseGivesPairs() {
        String source = "{a:'${proc.x}',b:'${proc.y} ${proc.x}',c:'${model.z}'}";
        assertEquals("{a:'${jsonVar.x}',b:'${jsonVar.y} ${jsonVar.x}',c:'${model.z}'}",
                JsonVarHelper.replaceProcVar2JsonVar(source));
        // The TreeMap fixes the order for the string check; x occurs twice in the source but
        // appears once.
        assertEquals("{${jsonVar.x}=${proc.x}, ${jsonVar.y}=${proc.y}}",
                new TreeMap<>(JsonVarHelper.parseJsonVar(JsonVarHelper.extractJsonVar(source))).toString());
        // No variables gives an empty string, blank input gives an empty map, and a key with no
        // value maps to "".
        assertEquals("", JsonVarHelper.extractJsonVar("none"));
        assertTrue(JsonVarHelper.parseJsonVar(" ").isEmpty());
        assertEquals("", JsonVarHelper.parseJsonVar("k").get("k"));
        assertThrows(NullPointerException.class, () -> JsonVarHelper.replaceProcVar2JsonVar(null));
    }
}
