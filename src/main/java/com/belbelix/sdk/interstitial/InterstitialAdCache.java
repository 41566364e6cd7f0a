/*
 * Interstitial cache that holds ad wrappers under string keys through WeakReference values, so the
 * map alone does not keep a wrapper reachable.
 */
package com.belbelix.sdk.interstitial;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.belbelix.sdk.base.cache.WeakRefAdCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@Keep
class InterstitialAdCache extends WeakRefAdCache<InterstitialAdWrapper> {

    InterstitialAdCache(@NonNull Map<String, WeakReference<InterstitialAdWrapper>> cacheMap) {
        super(cacheMap);
    }


    @NonNull
    static InterstitialAdCache getDefault() {
        // Each call returns a new, empty, HashMap-backed cache, not a shared one.
        return new InterstitialAdCache(new HashMap<String, WeakReference<InterstitialAdWrapper>>());
    }
}
