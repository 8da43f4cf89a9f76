/*
 * Wraps the platform's local memory caches per account, under the region "NocodeAPI" plus the
 * current account id with the cache type as the second key. Most methods use the long-timeout
 * configuration, while getOrCreateTransient uses a shorter one. The class-based overloads use the
 * class's fully qualified name as the cache type. getOrCreate and getOrCreateTransient load a
 * value through the supplied function on a miss and store it.
 */
package kd.bos.nocode.utils;

import java.util.function.Function;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;

public class NcLocalCacheUtil {
    private NcLocalCacheUtil() {
    }

    /**
     * 3600 * 2 = 7200, in whatever timeout unit CacheConfigInfo expects. The transient variant
     * uses 180.
     */
    private static final int CACHE_TIME_OUT = 3600 * 2;
    private static final int CACHE_TIME_OUT_Transient = 180;
    private static final int CACHE_MAX_ITEM_SIZE = 100000;
    private static final int CACHE_MAX_MEM_SIZE = 300;

    private static LocalMemoryCache getLocalMemoryCache(String cacheType) {
        CacheConfigInfo info = new CacheConfigInfo();
        info.setTimeout(CACHE_TIME_OUT);
        // 缓存中允许的对象个数
        info.setMaxItemSize(CACHE_MAX_ITEM_SIZE);
        // 缓存占用空间
        info.setMaxMemSize(CACHE_MAX_MEM_SIZE);
        // The account comes from the current RequestContext, so each account gets its own cache
        // region and callers need a request context.
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("NocodeAPI".concat(RequestContext.get().getAccountId()), cacheType, info);
    }

    private static LocalMemoryCache getLocalMemoryCacheTransient(String cacheType) {
        CacheConfigInfo info = new CacheConfigInfo();
        info.setTimeout(CACHE_TIME_OUT_Transient);
        // 缓存中允许的对象个数
        info.setMaxItemSize(CACHE_MAX_ITEM_SIZE);
        // 缓存占用空间
        info.setMaxMemSize(CACHE_MAX_MEM_SIZE);
        // Same region and type naming as getLocalMemoryCache, differing only in the timeout
        // passed.
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("NocodeAPI".concat(RequestContext.get().getAccountId()), cacheType, info);
    }

    public static Object getCacheByKey(String cacheType, String key) {
        return getLocalMemoryCache(cacheType).get(key);
    }

    public static void setCacheByKey(String cacheType, String key, Object value) {
        getLocalMemoryCache(cacheType).put(key, value);
    }

    public static void removeCacheByKey(String cacheType, String key) {
        getLocalMemoryCache(cacheType).remove(key);
    }

    public static void clear(String cacheType) {
        getLocalMemoryCache(cacheType).clear();
    }

    public static <T> boolean checkIsInCache(Class<T> dataType, String key) {
        Object object = getLocalMemoryCache(dataType.getName()).get(key);
        // A key stored with a null value is indistinguishable here from a missing key.
        return object != null;
    }

    public static <T> T getCacheByKey(Class<T> dataType, String key) {
        Object object = getLocalMemoryCache(dataType.getName()).get(key);
        return (T) object;
    }


    public static <T> void removeCacheByKey(Class<T> dataType, String key) {
        removeCacheByKey(dataType.getName(), key);
    }

    public static <T> void setCacheByKey(String key, T object) {
        // The type comes from the runtime class. An instance of Sub stored here is found through
        // getCacheByKey(Sub.class, key) but not through getCacheByKey(Base.class, key). A null
        // object throws NullPointerException.
        setCacheByKey(object.getClass().getName(), key, object);
    }

    public static <T> void clear(Class<T> dataType) {
        clear(dataType.getName());
    }

    public static <T> T getOrCreateTransient(String cacheType, String key, Function<String, T> setValueFunc) {
        LocalMemoryCache localMemoryCache = getLocalMemoryCacheTransient(cacheType);
        T result = (T) localMemoryCache.get(key);
        // null counts as a miss, so a loader that returns null runs again on every call.
        if (result == null) {
            result = setValueFunc.apply(key);
            localMemoryCache.put(key, result);
        }
        return result;
    }

    public static <T> T getOrCreate(String cacheType, String key, Function<String, T> setValueFunc) {
        LocalMemoryCache localMemoryCache = getLocalMemoryCache(cacheType);
        T result = (T) localMemoryCache.get(key);
        if (result == null) {
            // The loader receives the key itself as its argument.
            result = setValueFunc.apply(key);
            localMemoryCache.put(key, result);
        }
        return result;
    }
}
