// Stand-in for the host's LocalMemoryCache: an in-memory cache that keeps the timeout and item limit it was created with.
package kd.bos.cache;

public class LocalMemoryCache {

    private final ExpiringMap values;
    private final int timeout;

    LocalMemoryCache(CacheConfigInfo info) {
        this.values = new ExpiringMap(info.getMaxItemSize());
        this.timeout = info.getTimeout();
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value, timeout);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void clear() {
        values.clear();
    }
}
