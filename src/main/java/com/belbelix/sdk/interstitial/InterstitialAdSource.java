/*
 * Restricts a lifecycle ad source to interstitial wrappers. put casts any other Ad type, throwing
 * ClassCastException for non-wrappers, and putAd locks this source before storing through the base
 * class.
 */
package com.belbelix.sdk.interstitial;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.LifecycleAdSource;
import com.belbelix.sdk.base.cache.AdCache;

class InterstitialAdSource extends LifecycleAdSource {

    protected InterstitialAdSource(@NonNull AdCache adCache) {super(adCache);}

    @Nullable
    @Override
    public Ad put(@NonNull final Ad ad) {
        return putAd((InterstitialAdWrapper) ad);
    }

    @Nullable
    public synchronized InterstitialAdWrapper putAd(@NonNull final InterstitialAdWrapper ad) {
        return (InterstitialAdWrapper) super.put(ad);
    }
}
