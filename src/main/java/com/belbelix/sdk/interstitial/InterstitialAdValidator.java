/*
 * Lets a cached interstitial be reused only if it was created for the same Context object this
 * validator holds. A mismatch logs a possible-leak warning and is rejected, and isValid throws
 * ClassCastException for ads that are not InterstitialAd.
 */
package com.belbelix.sdk.interstitial;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.validators.AdSourceValidator;
import com.belbelix.sdk.logger.Logger;

class InterstitialAdValidator implements AdSourceValidator<InterstitialAd> {


    @NonNull
    private final Context context;


    InterstitialAdValidator(@NonNull final Context context) {
        this.context = context;
    }

    @Override
    public boolean isValid(@NonNull final Ad ad) {
        return isSameContext((InterstitialAd) ad);
    }

    public boolean isSameContext(@NonNull final InterstitialAd ad) {
        // This compares references, so an equal but distinct Context object still fails.
        if (ad.getContext() != context) {
            Logger.warn("Ad is already initialized for different context. Possible memory leak may occur.");
            return false;
        }
        return true;
    }
}
