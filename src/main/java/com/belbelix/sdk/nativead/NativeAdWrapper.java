package com.belbelix.sdk.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.AdSourceWrapper;
import com.belbelix.sdk.nativead.listeners.NativeAdCallback;

/**
 * Passes every call to the wrapped ad; destroying it also drops it from the store.
 */
class NativeAdWrapper extends AdSourceWrapper<NativeAd> implements NativeAd {

    NativeAdWrapper(@NonNull NativeAd ad, @NonNull NativeAdStore store) {
        super(ad, store);
    }

    @Override
    public void setCallback(@Nullable NativeAdCallback callback) {
        // The wrapped ad makes the calls, so the callbacks get whatever ad it passes, not this
        // wrapper.
        ad.setCallback(callback);
    }

    @Override
    public void renderAdView(@NonNull NativeAdView view) {
        ad.renderAdView(view);
    }

    @Override
    public void destroy() {
        // Goes through onActivityDestroyed rather than calling the wrapped ad's destroy directly.
        onActivityDestroyed();
    }
}
