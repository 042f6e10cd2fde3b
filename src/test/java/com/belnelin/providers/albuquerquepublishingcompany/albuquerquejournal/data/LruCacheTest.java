/*
 * Checks LruCache's eviction order with a size of 2. Reading a marks it as recently used, so
 * adding c evicts b rather than a, and both size counts stay at 2.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LruCacheTest {

    @Test
    public void dropsTheLeastRecentlyUsedEntryPastItsSize() {
        LruCache<String, String> cache = new LruCache<String, String>(2);
        cache.put("a", "1");
        cache.put("b", "2");
        assertEquals("1", cache.get("a"));
        cache.put("c", "3");

        assertNull(cache.justGet("b"));
        assertEquals("1", cache.justGet("a"));
        assertEquals("3", cache.justGet("c"));
        assertEquals(2, cache.size());
        assertEquals(2, cache.cacheSize());
    }
}
