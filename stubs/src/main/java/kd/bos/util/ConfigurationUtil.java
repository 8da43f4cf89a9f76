// Stand-in for the host's ConfigurationUtil: keeps listeners per key and calls them when the host changes that key.
package kd.bos.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class ConfigurationUtil {

    private static final Map<String, List<BiConsumer<String, String>>> LISTENERS = new ConcurrentHashMap<>();

    private ConfigurationUtil() {
    }

    public static void observeChange(String key, BiConsumer<String, String> listener) {
        LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /**
     * The host's configuration change: sets the system property, then tells the key's listeners.
     */
    public static void setProperty(String key, String value) {
        System.setProperty(key, value);
        LISTENERS.getOrDefault(key, new CopyOnWriteArrayList<>()).forEach(l -> l.accept(key, value));
    }
}
