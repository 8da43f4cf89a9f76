// Stand-in for the host's CacheConfigInfo: timeout in seconds, item limit and memory size of a local cache.
package kd.bos.cache;

public class CacheConfigInfo {

    private int timeout;
    private int maxItemSize;
    private int maxMemSize;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setMaxItemSize(int maxItemSize) {
        this.maxItemSize = maxItemSize;
    }

    public void setMaxMemSize(int maxMemSize) {
        this.maxMemSize = maxMemSize;
    }

    int getTimeout() {
        return timeout;
    }

    int getMaxItemSize() {
        return maxItemSize;
    }
}
