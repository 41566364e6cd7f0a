/*
 * Decides whether an existing banner ad can be reused by comparing its context, banner size and
 * container view with the ones given to the constructor. isValid casts the generic Ad and
 * delegates to matches. matches logs a warning for the first mismatch and returns false, or
 * returns true when all three agree.
 */
package com.belbelix.sdk.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.validators.AdSourceValidator;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.BannerSize;

public class BannerAdValidator implements AdSourceValidator<BannerAd> {

    @NonNull
    private final Context context;
    @NonNull
    private final BannerSize bannerSize;
    @NonNull
    private final ViewGroup container;

    @Override
    public boolean isValid(@NonNull Ad ad) {
        // Callers must pass a BannerAd, because any other Ad type makes this cast throw
        // ClassCastException.
        return matches((BannerAd) ad);
    }

    public BannerAdValidator(@NonNull Context context,
                             @NonNull ViewGroup container,
                             @NonNull BannerSize bannerSize) {
        this.context = context;
        this.container = container;
        this.bannerSize = bannerSize;
    }

    public boolean matches(@NonNull BannerAd ad) {
        // All three checks compare references with != rather than equals, so only the very same
        // instances count as a match.
        if (ad.getContext() != context) {
            Logger.warn("Ad is already initialized for different context. Possible memory leak may occur.");
            return false;
        }

        if (ad.getBannerSize() != bannerSize) {
            Logger.warn("Ad is already initialized with different BannerSize.");
            return false;
        }

        if (ad.getContainerView() != container) {
            Logger.warn("Ad is already initialized with different ViewGroup.");
            return false;
        }


        return true;
    }
}
