/*
 * Lists the video ad events passed to the publisher, each with the ad it concerns; a failure also
 * carries its ResponseStatus.
 */
package com.belbelix.sdk.video.listeners;

import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.video.VideoAd;

/**
 * What a video ad tells the publisher.
 */
public interface VideoAdCallback {

    void onAdLoaded(VideoAd ad);

    void onAdFailed(VideoAd ad, ResponseStatus status);

    void onAdOpened(VideoAd ad);

    void onAdClicked(VideoAd ad);

    void onAdClosed(VideoAd ad);

    void onAdCompleted(VideoAd ad);
}
