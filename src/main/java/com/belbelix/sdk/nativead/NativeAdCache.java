/*
 * Caches native ad wrappers by string key through WeakReferences, so an entry can be collected
 * once nothing else holds it. getDefault wraps a new empty HashMap on each call.
 */
package com.belbelix.sdk.nativead;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.belbelix.sdk.base.cache.WeakRefAdCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@Keep
class NativeAdCache extends WeakRefAdCache<NativeAdWrapper> {

    NativeAdCache(@NonNull Map<String, WeakReference<NativeAdWrapper>> map) {
        super(map);
    }

    @NonNull
    static NativeAdCache getDefault() {
        return new NativeAdCache(new HashMap<String, WeakReference<NativeAdWrapper>>());
    }

}
