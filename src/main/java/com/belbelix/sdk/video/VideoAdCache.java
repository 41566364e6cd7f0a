/*
 * Specialises the weak-reference ad cache for CachingVideoAd; getDefault builds one over a new
 * empty HashMap keyed by string with WeakReference values.
 */
package com.belbelix.sdk.video;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.belbelix.sdk.base.cache.WeakRefAdCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@Keep
class VideoAdCache extends WeakRefAdCache<CachingVideoAd> {

    VideoAdCache(@NonNull final Map<String, WeakReference<CachingVideoAd>> storage) {
        super(storage);
    }

    @NonNull
    static VideoAdCache getDefault() {
        return new VideoAdCache(new HashMap<String, WeakReference<CachingVideoAd>>());
    }

}
