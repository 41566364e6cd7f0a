/*
 * Compares the two ad caches, both wrapping a given HashMap. The weak cache keeps an entry only
 * while something outside holds the ad. The strong cache keeps it until it is removed, and each
 * put returns the value it replaced.
 */
package com.belbelix.sdk.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

public class AdCacheTest {

    @Test
    public void weakCacheLosesAnAdNothingElseHolds() throws Exception {
        final WeakRefAdCache<Object> cache = new WeakRefAdCache<>(new HashMap<String, WeakReference<Object>>());
        final Object held = new Object();
        cache.put("held", held);
        cache.put("dropped", new Object());

        // Garbage collection is not guaranteed on request, so it is retried up to 20 times, 10 ms
        // apart, stopping once the entry is gone.
        for (int i = 0; i < 20 && cache.get("dropped") != null; i++) {
            System.gc();
            Thread.sleep(10);
        }

        assertNull(cache.get("dropped"));
        assertSame(held, cache.get("held"));
        // values() lists only the ads still alive.
        assertEquals(Collections.singletonList(held), cache.values());
    }

    @Test
    public void strongCacheKeepsAnAdUntilRemoved() {
        final StrongRefAdCache<Object> cache = new StrongRefAdCache<>(new HashMap<String, Object>());
        final Object first = new Object();
        final Object second = new Object();

        // put returns the previous value: null for a new key, then the first ad when the second
        // replaces it.
        assertNull(cache.put("unit", first));
        assertSame(first, cache.put("unit", second));
        System.gc();
        assertSame(second, cache.get("unit"));
        assertSame(second, cache.remove("unit"));
        assertNull(cache.get("unit"));
    }
}
