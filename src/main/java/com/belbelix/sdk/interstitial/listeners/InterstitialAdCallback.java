/*
 * Callbacks an interstitial makes to the publisher through its life, each naming the ad they
 * concern. A failure also carries the server reply status.
 */
package com.belbelix.sdk.interstitial.listeners;

import com.belbelix.sdk.interstitial.InterstitialAd;
import com.belbelix.sdk.mediation.ResponseStatus;

/**
 * What an interstitial tells the publisher.
 */
public interface InterstitialAdCallback {

    void onAdLoaded(InterstitialAd ad);

    void onAdFailed(InterstitialAd ad, ResponseStatus status);

    void onAdOpened(InterstitialAd ad);

    void onAdClicked(InterstitialAd ad);

    void onAdClosed(InterstitialAd ad);
}
