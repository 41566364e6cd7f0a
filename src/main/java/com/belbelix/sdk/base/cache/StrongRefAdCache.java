/*
 * Backs the cache with a map the caller supplies and holds each ad until it is removed; threading
 * and ordering follow that map.
 */
package com.belbelix.sdk.base.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds its ads strongly until they are removed.
 */
public class StrongRefAdCache<T> implements AdCache<T> {

    @NonNull
    private final Map<String, T> map;

    /**
     * The map is used as given, not copied.
     */
    public StrongRefAdCache(@NonNull Map<String, T> map) {
        this.map = map;
    }

    @Nullable
    @Override
    public T put(@NonNull String key, @NonNull T ad) {
        return map.put(key, ad);
    }

    @Nullable
    @Override
    public T get(@NonNull String key) {
        return map.get(key);
    }

    @Nullable
    @Override
    public T remove(@NonNull String key) {
        return map.remove(key);
    }

    @NonNull
    @Override
    public List<T> values() {
        // A copy, so callers may remove entries while walking the result, as the Activity destroy
        // handling does.
        return new ArrayList<>(map.values());
    }
}
