package com.belbelix.sdk.nativead.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.validators.AdSourceValidator;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.nativead.NativeAd;
import com.belbelix.sdk.nativead.NativeAdView;

/**
 * Accepts a cached native ad only if it was created with the exact same Context instance, as the
 * other pools' validators do; the builder and attributes of the new load do not reach the cached
 * ad.
 */
public class NativeAdFactory implements AdSourceValidator<NativeAd> {

    @NonNull
    private final Context context;

    public NativeAdFactory(@NonNull Context context, @Nullable NativeAdView.Builder builder,
            @Nullable NativeAdView.Attributes attributes) {
        this.context = context;
    }

    @Override
    public boolean isValid(@NonNull Ad ad) {
        // Identity, not equals: an ad made with any other Context instance, even from the same
        // app, is refused.
        if (ad.getContext() != context) {
            Logger.warn("Ad is already initialized for different context. Possible memory leak may occur.");
            return false;
        }
        return true;
    }
}
