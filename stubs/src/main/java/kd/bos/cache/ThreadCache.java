// Stand-in for the host's ThreadCache: memoises each key's value per thread until the host resets the request.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ThreadCache {

    private static final ThreadLocal<Map<Object, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    private ThreadCache() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object key, Supplier<T> loader) {
        Map<Object, Object> values = VALUES.get();
        if (values.containsKey(key)) {
            return (T) values.get(key);
        }
        T value = loader.get();
        values.put(key, value);
        return value;
    }

    /**
     * The host's end of request: forgets this thread's values.
     */
    public static void clear() {
        VALUES.remove();
    }
}
