package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.nocode.TestHost;

class NcErrorUtilTest {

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
        NcErrorUtil.showErrorNotificationDuplicatePerTrace(view, "a \"x\"");
        NcErrorUtil.showErrorNotificationDuplicatePerTrace(view, "b");
        TestHost.login(1L, "i8-err");
        NcErrorUtil.showErrorNotificationDuplicatePerTrace(view, "a \"x\"");
        assertEquals(Arrays.asList("a \"x\"", "b", "a \"x\""), view.shown);
    }
}
