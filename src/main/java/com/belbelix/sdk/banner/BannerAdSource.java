/*
 * Ad source that routes the generic put and remove through synchronized methods typed for
 * BannerAdWrapper, casting the base results; put accepts only BannerAdWrapper instances and throws
 * ClassCastException for any other Ad.
 */
package com.belbelix.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.LifecycleAdSource;
import com.belbelix.sdk.base.cache.AdCache;

class BannerAdSource extends LifecycleAdSource {

    BannerAdSource(@NonNull AdCache adCache) {
        super(adCache);
    }

    @Nullable
    @Override
    public Ad put(@NonNull Ad ad) {
        return putBannerAd((BannerAdWrapper) ad);
    }

    /**
     * Synchronized on this source, so puts and removes made through it do not interleave.
     */
    @Nullable
    public synchronized BannerAdWrapper putBannerAd(@NonNull BannerAdWrapper bannerAdWrapper) {
        return (BannerAdWrapper) super.put(bannerAdWrapper);
    }

    @Nullable
    @Override
    public Ad remove(@NonNull String adUnitId) {
        return removeBannerAd(adUnitId);
    }

    @Nullable
    public synchronized BannerAdWrapper removeBannerAd(@NonNull String adUnitId) {
        return (BannerAdWrapper) super.remove(adUnitId);
    }

}
