/*
 * Lists the five banner events the publisher receives, each naming the banner concerned, with only
 * failures carrying a ResponseStatus.
 */
package com.belbelix.sdk.banner.listeners;

import com.belbelix.sdk.banner.BannerAd;
import com.belbelix.sdk.mediation.ResponseStatus;

/**
 * What a banner tells the publisher.
 */
public interface BannerAdCallback {

    void onAdLoaded(BannerAd ad);

    void onAdFailed(BannerAd ad, ResponseStatus status);

    void onAdOpened(BannerAd ad);

    void onAdClicked(BannerAd ad);

    void onAdClosed(BannerAd ad);
}
