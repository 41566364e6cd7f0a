/*
 * Same interface over a map of weak references, so the cache does not keep an ad alive by itself;
 * a collected ad reads as null, get also deletes its entry, and values skips it.
 */
package com.belbelix.sdk.base.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds its ads weakly: an ad that nothing else holds is collected and then reads as absent.
 */
public class WeakRefAdCache<T> implements AdCache<T> {

    @NonNull
    private final Map<String, WeakReference<T>> map;

    public WeakRefAdCache(@NonNull Map<String, WeakReference<T>> map) {
        this.map = map;
    }

    @Nullable
    @Override
    public T put(@NonNull String key, @NonNull T ad) {
        // Returns the replaced ad, or null when there was none or it has already been collected.
        return unwrap(map.put(key, new WeakReference<>(ad)));
    }

    @Nullable
    @Override
    public T get(@NonNull String key) {
        final T ad = unwrap(map.get(key));
        if (ad == null) {
            // Prunes the entry of a collected ad, so the key reads as empty from now on.
            map.remove(key);
        }
        return ad;
    }

    @Nullable
    @Override
    public T remove(@NonNull String key) {
        return unwrap(map.remove(key));
    }

    @NonNull
    @Override
    public List<T> values() {
        final List<T> values = new ArrayList<>();
        for (WeakReference<T> reference : map.values()) {
            // Collected references are skipped here but stay in the map until get or remove is
            // called for their key.
            if (reference.get() != null) {
                values.add(reference.get());
            }
        }
        return values;
    }

    @Nullable
    private static <T> T unwrap(@Nullable WeakReference<T> reference) {
        return reference == null ? null : reference.get();
    }
}
