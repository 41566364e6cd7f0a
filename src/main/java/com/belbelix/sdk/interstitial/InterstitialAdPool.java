/*
 * Static entry point that returns an interstitial ad for a placement. It reuses the ad the shared
 * source returns for that placement and the activity's validator, and otherwise builds, wraps and
 * stores a new one. Every returned ad, reused or new, gets the supplied callback and is then told
 * to reload.
 */
package com.belbelix.sdk.interstitial;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;

/**
 * Factory entry point for loading interstitial ads.
 */
public class InterstitialAdPool {

    /**
     * One source for the whole process. All loads share it and its weak-reference cache.
     */
    @NonNull
    private static final InterstitialAdSource cache =
            new InterstitialAdSource(InterstitialAdCache.getDefault());

    private InterstitialAdPool() {
        //no instance
    }


    public static InterstitialAd load(@NonNull Activity context,
                                      @NonNull String placementId) {

        // Passes a null callback, which replaces any callback set earlier on a reused ad.
        return load(context, placementId, null);
    }


    /**
     * Loads an interstitial Ad for the given placement configuration id.
     *
     * @param context     context
     * @param placementId the placement configuration id
     * @param callback    callback for interstitial events
     * @return InterstitialAd
     */
    @NonNull
    @UiThread
    public static InterstitialAd load(@NonNull Activity context,
                                      @NonNull String placementId,
                                      @Nullable InterstitialAdCallback callback) {
        InterstitialAd interstitialAd = getOrCreateAd(context, placementId, callback);

        // reloadAd runs even when the ad came from the cache, so each load call triggers a new
        // load.
        interstitialAd.reloadAd();
        return interstitialAd;
    }

    @NonNull
    private static InterstitialAd getOrCreateAd(@NonNull final Activity context,
                                                @NonNull final String placementId,
                                                @Nullable InterstitialAdCallback callback) {
        // The validator is built from the current activity. A null result from the source leads to
        // building and storing a new ad for this placement.
        InterstitialAd interstitialAd = cache.get(placementId, new InterstitialAdValidator(context));
        if (interstitialAd == null) {
            final InterstitialAdWrapper wrapper = new InterstitialAdWrapper(
                    new InterstitialAdImpl(context, placementId), cache);
            interstitialAd = wrapper;
            // The wrapper holds the same source it is stored in.
            cache.putAd(wrapper);
        }

        // The callback is set after the lookup, so it always replaces the reused ad's previous
        // callback, and null clears it.
        interstitialAd.setCallback(callback);
        return interstitialAd;
    }

}
