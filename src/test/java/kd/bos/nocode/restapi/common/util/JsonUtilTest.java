/*
 * Pins JsonUtil's output format and parsing on a small shared sample holding a long, a timestamp,
 * a null and a name-value-type pair.
 */
package kd.bos.nocode.restapi.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.*;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONException;

import kd.bos.nocode.restapi.common.exception.RestApiException;

class JsonUtilTest {

    private static Map<String, Object> sample() {
        // LinkedHashMap keeps insertion order, so the expected JSON strings can list keys in a
        // fixed order.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", 1234567890123456789L);
        m.put("at", Timestamp.valueOf("2024-01-05 10:11:12"));
        m.put("none", null);
        m.put("pair", new NameValueTypePair("qty", "3", "number"));
        return m;
    }

    @Test
    void formatLongsDatesNulls() {
        String json = JsonUtil.format(sample());
        // Longs are written as strings, timestamps as yyyy-MM-dd HH:mm:ss, nulls are kept, and the
        // pair's fields appear as name, type, value. Line breaks, tabs and double quotes are
        // normalised before comparing.
        assertEquals("{'id':'1234567890123456789','at':'2024-01-05 10:11:12','none':null,'pair':{'name':'qty',"
                + "'type':'number','value':'3'}}", json.replaceAll("[\\n\\t]", "").replace('"', '\''));
    }

    @Test
    void parseKeepsKeyOrder() {
        // Unquoted keys are accepted and nested key order is kept, so z stays before a.
        assertEquals("{\"z\":1,\"a\":{\"y\":2,\"b\":3}}", JsonUtil.parseJson("{z:1,a:{y:2,b:3}}").toString());
        assertThrows(JSONException.class, () -> JsonUtil.parseJson("{bad"));
        // A small number comes back as Integer 1, and null input gives an empty map.
        assertEquals(1, JsonUtil.parseJson2Map("{a:1}").get("a"));
        assertTrue(JsonUtil.parseJson2Map(null).isEmpty());
    }

    @Test
    void toJsonCopyAndPrettyPrint() {
        Map<String, Object> m = sample();
        // toJSON and parseObject keep the long as a Long; parseObject of null gives null.
        assertEquals(1234567890123456789L, ((Map<?, ?>) JsonUtil.toJSON(m)).get("id"));
        Map<?, ?> copy = JsonUtil.parseObject(m, Map.class);
        assertEquals(1234567890123456789L, copy.get("id"));
        assertNull(JsonUtil.parseObject(null, Map.class));
        // prettyPrint indents by two spaces, separates with " : " and lists name, value, type, an
        // order unlike format's; a plain Object fails with RestApiException.
        assertEquals("{\n  \"name\" : \"qty\",\n  \"value\" : \"3\",\n  \"type\" : \"number\"\n}",
                JsonUtil.prettyPrint(m.get("pair")).replace("\r\n", "\n"));
        assertThrows(RestApiException.class, () -> JsonUtil.prettyPrint(new Object()));
    }
}
