/*
 * Banner ad handed out by the pool: each banner method forwards to the wrapped ad held by
 * AdSourceWrapper, which is also given the AdSource the wrapper is stored in.
 */
package com.belbelix.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.base.AdSource;
import com.belbelix.sdk.base.AdSourceWrapper;
import com.belbelix.sdk.mediation.BannerSize;

class BannerAdWrapper extends AdSourceWrapper<BannerAd> implements BannerAd {

    BannerAdWrapper(@NonNull BannerAd ad,
                    @NonNull AdSource<BannerAd,? extends BannerAd> adSource) {
        super(ad, adSource);
    }

    @Override
    public boolean isAutoRefreshEnabled() {
        return ad.isAutoRefreshEnabled();
    }

    @Override
    public void setAutoRefreshEnabled(boolean enabled) {
        ad.setAutoRefreshEnabled(enabled);
    }

    @Nullable
    @Override
    public BannerAdCallback getCallback() {
        return ad.getCallback();
    }

    @Override
    public void setCallback(@Nullable BannerAdCallback callback) {
        // The callback lives on the wrapped ad; the wrapper keeps no state of its own for it.
        ad.setCallback(callback);
    }

    @NonNull
    @Override
    public ViewGroup getContainerView() {
        return ad.getContainerView();
    }

    @NonNull
    @Override
    public BannerSize getBannerSize() {
        return ad.getBannerSize();
    }
}
