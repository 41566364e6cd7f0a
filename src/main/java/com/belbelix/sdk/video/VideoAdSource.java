/*
 * Adapts LifecycleAdSource to CachingVideoAd: the generic put and remove overrides route through
 * typed putVideoAd and removeVideoAd, which cast the base results and hold this object's lock.
 */
package com.belbelix.sdk.video;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.LifecycleAdSource;
import com.belbelix.sdk.base.cache.AdCache;

class VideoAdSource extends LifecycleAdSource {

    @Nullable
    @Override
    protected Ad put(@NonNull Ad ad) {
        // Throws ClassCastException for any Ad that is not a CachingVideoAd.
        return putVideoAd((CachingVideoAd) ad);
    }

    @Nullable
    @Override
    protected Ad remove(@NonNull String key) {
        return removeVideoAd(key);
    }

    protected VideoAdSource(@NonNull AdCache<CachingVideoAd> cache) {
        super(cache);
    }

    @Nullable
    protected synchronized CachingVideoAd putVideoAd(@NonNull CachingVideoAd videoAd) {
        // Calls super.put, not this class's put override, so the two methods do not recurse into
        // each other.
        return (CachingVideoAd) super.put(videoAd);
    }

    @Nullable
    protected synchronized CachingVideoAd removeVideoAd(@NonNull final String adUnitId) {
        return (CachingVideoAd) super.remove(adUnitId);
    }
}
