package com.belbelix.sdk.interstitial;

import android.support.annotation.Nullable;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;

/**
 * A full-screen ad, as InterstitialAdPool hands it out; shown with showAd() once loaded.
 */
public interface InterstitialAd extends Ad {

    /**
     * Call only after the callback's onAdLoaded.
     */
    void showAd();

    /**
     * Null when none is set; events then go nowhere.
     */
    @Nullable
    InterstitialAdCallback getCallback();

    void setCallback(@Nullable InterstitialAdCallback callback);
}
