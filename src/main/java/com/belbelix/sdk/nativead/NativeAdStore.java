/*
 * Stores native ad wrappers in the lifecycle source backed by a NativeAdCache.
 */
package com.belbelix.sdk.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.LifecycleAdSource;

/**
 * Keeps one NativeAdWrapper per ad unit; put() takes only wrappers.
 */
class NativeAdStore extends LifecycleAdSource {

    NativeAdStore(@NonNull NativeAdCache cache) {
        super(cache);
    }

    @Nullable
    @Override
    protected Ad put(@NonNull Ad ad) {
        // Anything but a NativeAdWrapper throws ClassCastException here.
        return register((NativeAdWrapper) ad);
    }

    @Nullable
    synchronized NativeAdWrapper register(@NonNull NativeAdWrapper ad) {
        return (NativeAdWrapper) super.put(ad);
    }
}
