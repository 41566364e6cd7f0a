/*
 * Declares a banner's handle on top of Ad: whether it refreshes itself, the publisher callback it
 * reports to, which may be null, and the container and BannerSize it was loaded with.
 */
package com.belbelix.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.mediation.BannerSize;

/**
 * A banner shown in its container, as BannerAdPool hands it out.
 */
public interface BannerAd extends Ad {

    boolean isAutoRefreshEnabled();

    void setAutoRefreshEnabled(boolean autoRefreshEnabled);

    @Nullable
    BannerAdCallback getCallback();

    void setCallback(@Nullable BannerAdCallback callback);

    @NonNull
    ViewGroup getContainerView();

    @NonNull
    BannerSize getBannerSize();
}
