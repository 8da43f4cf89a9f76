/*
 * Tests NcLocalCacheUtil's local cache, which keeps entries per logged-in account under a type
 * name or class, covering set, get, remove and clear plus the lazy getOrCreate variants. Each test
 * logs in to its own account first, since entries written under one account are not visible under
 * another.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import kd.bos.nocode.TestHost;

class NcLocalCacheUtilTest {

    /**
     * An empty class whose name serves as the cache type key.
     */
    static class Item {
    }

    @Test
    void byTypePerAccount() {
        TestHost.login(1L, "i8-a");
        NcLocalCacheUtil.setCacheByKey("i8type", "k", "v");
        NcLocalCacheUtil.setCacheByKey("i8type", "k2", "v2");
        TestHost.login(1L, "i8-b");
        // Entries written under account i8-a are not visible from i8-b but come back after
        // returning to i8-a.
        assertNull(NcLocalCacheUtil.getCacheByKey("i8type", "k"));
        TestHost.login(1L, "i8-a");
        assertEquals("v", NcLocalCacheUtil.getCacheByKey("i8type", "k"));
        NcLocalCacheUtil.removeCacheByKey("i8type", "k");
        assertNull(NcLocalCacheUtil.getCacheByKey("i8type", "k"));
        assertEquals("v2", NcLocalCacheUtil.getCacheByKey("i8type", "k2"));
        // Removing one key leaves the other, while clear drops every remaining key of the type.
        NcLocalCacheUtil.clear("i8type");
        assertNull(NcLocalCacheUtil.getCacheByKey("i8type", "k2"));
    }

    @Test
    void byClass() {
        TestHost.login(1L, "i8-c");
        Item item = new Item();
        // The object's class becomes the type, so reading by class or by class name gives the same
        // instance.
        NcLocalCacheUtil.setCacheByKey("k", item);
        assertTrue(NcLocalCacheUtil.checkIsInCache(Item.class, "k"));
        assertSame(item, NcLocalCacheUtil.getCacheByKey(Item.class, "k"));
        assertSame(item, NcLocalCacheUtil.getCacheByKey(Item.class.getName(), "k"));
        NcLocalCacheUtil.removeCacheByKey(Item.class, "k");
        assertFalse(NcLocalCacheUtil.checkIsInCache(Item.class, "k"));
        NcLocalCacheUtil.setCacheByKey("k", item);
        NcLocalCacheUtil.clear(Item.class);
        assertFalse(NcLocalCacheUtil.checkIsInCache(Item.class, "k"));
    }

    @Test
    void getOrCreateLoadsOnMissOnly() {
        AtomicInteger runs = new AtomicInteger();
        TestHost.login(1L, "i8-d");
        // The loader runs only on a miss: the counter goes to 1, giving "k1", and the second call
        // returns the cached value without running it.
        assertEquals("k1", NcLocalCacheUtil.getOrCreate("i8go", "k", k -> k + runs.incrementAndGet()));
        assertEquals("k1", NcLocalCacheUtil.getOrCreate("i8go", "k", k -> k + runs.incrementAndGet()));
        // The transient cache has its own miss, so its loader runs once and gives "t2".
        assertEquals("t2", NcLocalCacheUtil.getOrCreateTransient("i8tr", "t", k -> k + runs.incrementAndGet()));
        assertEquals("t2", NcLocalCacheUtil.getOrCreateTransient("i8tr", "t", k -> k + runs.incrementAndGet()));
        TestHost.login(1L, "i8-e");
        // Under a new account both caches miss again, so the loaders run and give "k3" and "t4".
        assertEquals("k3", NcLocalCacheUtil.getOrCreate("i8go", "k", k -> k + runs.incrementAndGet()));
        assertEquals("t4", NcLocalCacheUtil.getOrCreateTransient("i8tr", "t", k -> k + runs.incrementAndGet()));
    }
}
