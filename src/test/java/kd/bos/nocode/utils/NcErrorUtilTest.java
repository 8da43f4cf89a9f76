/*
 * Tests that NcErrorUtil shows an error notification only once per message until a new login, and
 * that getStackTrace keeps only platform frames. View is a minimal form view that records what is
 * shown and serves as its own page cache, so the duplicate check works off its map.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.nocode.TestHost;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.restapi.common.util.DataUtil;

class NcErrorUtilTest {

    /**
     * getPageCache returns the view itself, so whatever NcErrorUtil caches lands in the cache map.
     */
    static class View implements IFormView, IPageCache {
        final List<String> shown = new ArrayList<>();
        final Map<String, String> cache = new HashMap<>();

        public void showErrorNotification(String message) {
            shown.add(message);
        }

        public IPageCache getPageCache() {
            return this;
        }

        public String get(String key) {
            return cache.get(key);
        }

        public void put(String key, String value) {
            cache.put(key, value);
        }
    }

    @Test
    void oncePerTrace() {
        View view = new View();
        TestHost.login(1L, "i8-err");
        NcErrorUtil.showErrorNotificationDuplicatePerTrace(view, "a \"x\"");
        NcErrorUtil.showErrorNotificationDuplicatePerTrace(view, "b");
        // The repeated "a" and "b" are suppressed, so only two messages are recorded so far.
        NcErrorUtil.showErrorNotificationDuplicatePerTrace(view, "a \"x\"");
        NcErrorUtil.showErrorNotificationDuplicatePerTrace(view, "b");
        TestHost.login(1L, "i8-err");
        // After logging in again the same message shows a third time.
        NcErrorUtil.showErrorNotificationDuplicatePerTrace(view, "a \"x\"");
        assertEquals(Arrays.asList("a \"x\"", "b", "a \"x\""), view.shown);
    }

    @Test
    void platformFramesOnly() {
        RestApiException e = assertThrows(RestApiException.class, () -> DataUtil.x("maybe"));
        String trace = NcErrorUtil.getStackTrace(e);
        assertTrue(trace.startsWith("kd.bos.nocode.restapi.common.util.DataUtil.x("), trace);
        // Every frame starts with kd.bos., each line ends with CRLF, and the exception message
        // "maybe" is left out.
        for (String line : trace.split("\r\n")) {
            assertTrue(line.startsWith("kd.bos."), line);
        }
        assertTrue(trace.endsWith("\r\n") && !trace.contains("maybe"));
    }
}
