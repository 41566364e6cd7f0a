package com.belbelix.sdk.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.nativead.listeners.NativeAdCallback;

/**
 * A native ad, as NativeAdPool hands it out: the app renders it into a NativeAdView and destroys it
 * when done.
 */
public interface NativeAd extends Ad {

    /**
     * May be null; MediatedNativeAd then reports nothing.
     */
    void setCallback(@Nullable NativeAdCallback callback);

    void renderAdView(@NonNull NativeAdView view);

    void destroy();
}
