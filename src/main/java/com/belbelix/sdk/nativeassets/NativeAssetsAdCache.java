/*
 * Holds native assets ads under string keys in a map passed to the StrongRefAdCache base;
 * getDefault builds each cache on its own new empty HashMap, so no two caches share storage.
 */
package com.belbelix.sdk.nativeassets;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.belbelix.sdk.base.cache.StrongRefAdCache;

import java.util.HashMap;
import java.util.Map;

@Keep
class NativeAssetsAdCache extends StrongRefAdCache<NativeAssetsAd> {

    NativeAssetsAdCache(@NonNull Map<String, NativeAssetsAd> adsMap) {
        super(adsMap);
    }

    @NonNull
    static NativeAssetsAdCache getDefault() {
        return new NativeAssetsAdCache(new HashMap<String, NativeAssetsAd>());
    }

}
