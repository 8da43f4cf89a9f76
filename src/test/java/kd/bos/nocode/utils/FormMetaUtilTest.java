/*
 * Tests FormMetaUtil's string helpers: removing an "app," prefix from a form id, generating
 * increasing numeric ids, and escaping then shortening form names.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FormMetaUtilTest {

    @Test
    void formIdWithoutAppIdAndNewIds() {
        assertEquals("3001", FormMetaUtil.getRealFormIdExcludeAppId("3app,3001"));
        assertEquals("3001", FormMetaUtil.getRealFormIdExcludeAppId("3001"));
        String a = FormMetaUtil.genIdUrlFriendly();
        String b = FormMetaUtil.genIdUrlFriendly();
        assertTrue(a.matches("[1-9][0-9]*") && Long.parseLong(b) > Long.parseLong(a), a + " " + b);
    }

    @Test
    void validFormNameCleanedThenCut() {
        assertEquals("&lt;b&gt;&#39;x&quot;", FormMetaUtil.getValidFormName("<b>'x\""));
        String cut = FormMetaUtil.getValidFormName("<<<<<<<<<<<<abc");
        // Twelve "<" escape to 48 characters, which with "abc" makes 51; the name is cut to 47
        // characters plus "...", which splits the last entity into "&lt...".
        assertTrue(cut.length() == 50 && cut.endsWith("&lt;&lt..."), cut);
        String fifty = "12345678901234567890123456789012345678901234567890";
        // A name of exactly 50 characters is kept as it is.
        assertEquals(fifty, FormMetaUtil.getValidFormName(fifty));
    }
}
