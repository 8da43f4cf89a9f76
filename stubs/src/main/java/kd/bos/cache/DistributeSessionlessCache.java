// Stand-in for the host's DistributeSessionlessCache: one in-memory region whose values expire after the timeout given to put.
package kd.bos.cache;

public class DistributeSessionlessCache {

    private final ExpiringMap values = new ExpiringMap(0);

    DistributeSessionlessCache() {
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, String value, int timeoutSeconds) {
        values.put(key, value, timeoutSeconds);
    }
}
