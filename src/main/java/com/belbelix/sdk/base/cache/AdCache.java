/*
 * Maps ad unit ids to ads; put and remove give back the ad previously held for the key, or null.
 */
package com.belbelix.sdk.base.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Ads kept per ad unit id.
 */
public interface AdCache<T> {

    @Nullable
    T put(@NonNull String key, @NonNull T ad);

    @Nullable
    T get(@NonNull String key);

    @Nullable
    T remove(@NonNull String key);

    @NonNull
    List<T> values();
}
