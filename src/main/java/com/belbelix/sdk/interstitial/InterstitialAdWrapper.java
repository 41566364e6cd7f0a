/*
 * Interstitial ad that passes showAd and the callback getter and setter straight to the wrapped
 * ad, while AdSourceWrapper links it to the source that caches it.
 */
package com.belbelix.sdk.interstitial;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.AdSourceWrapper;
import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;

class InterstitialAdWrapper extends AdSourceWrapper<InterstitialAd> implements InterstitialAd {

    /**
     * InterstitialAdPool passes the same source that it stores this wrapper in.
     */
    InterstitialAdWrapper(@NonNull InterstitialAd ad, @NonNull InterstitialAdSource source) {
        super(ad, source);
    }

    @Override
    public void showAd() {
        ad.showAd();
    }

    @Nullable
    @Override
    public InterstitialAdCallback getCallback() {
        return ad.getCallback();
    }

    @Override
    public void setCallback(@Nullable InterstitialAdCallback callback) {
        ad.setCallback(callback);
    }
}
