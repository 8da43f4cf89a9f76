// Part of the cache stand-ins: entries that expire after their timeout in seconds, oldest dropped past the item limit.
package kd.bos.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class ExpiringMap {

    private final Map<String, Object[]> entries = new LinkedHashMap<>();
    private final int maxItems;

    ExpiringMap(int maxItems) {
        this.maxItems = maxItems;
    }

    synchronized Object get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if ((long) entry[1] < System.currentTimeMillis()) {
            entries.remove(key);
            return null;
        }
        return entry[0];
    }

    synchronized void put(String key, Object value, int timeoutSeconds) {
        long expires = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : Long.MAX_VALUE;
        entries.remove(key);
        entries.put(key, new Object[] {value, expires});
        Iterator<String> oldest = entries.keySet().iterator();
        while (maxItems > 0 && entries.size() > maxItems) {
            oldest.next();
            oldest.remove();
        }
    }

    synchronized void remove(String key) {
        entries.remove(key);
    }

    synchronized void clear() {
        entries.clear();
    }
}
