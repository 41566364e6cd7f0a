/*
 * Banner ad cache keyed by string whose values are held through WeakReferences; getDefault builds
 * a new, empty HashMap-backed instance on every call.
 */
package com.belbelix.sdk.banner;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.belbelix.sdk.base.cache.WeakRefAdCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@Keep
class BannerAdCache extends WeakRefAdCache<BannerAdWrapper> {

    BannerAdCache(@NonNull Map<String, WeakReference<BannerAdWrapper>> map) {
        super(map);
    }

    @NonNull
    static BannerAdCache getDefault() {
        return new BannerAdCache(new HashMap<String, WeakReference<BannerAdWrapper>>());
    }

}
