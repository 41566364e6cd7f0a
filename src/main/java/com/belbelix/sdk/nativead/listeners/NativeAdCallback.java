/*
 * Every callback receives the NativeAd it concerns, so one implementation can serve several ads;
 * only a failure also carries the ResponseStatus that accompanies it.
 */
package com.belbelix.sdk.nativead.listeners;

import android.support.annotation.NonNull;

import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativead.NativeAd;

/**
 * What a native ad tells the publisher.
 */
public interface NativeAdCallback {

    void onAdLoaded(@NonNull NativeAd ad);

    void onAdFailed(@NonNull NativeAd ad, @NonNull ResponseStatus status);

    void onAdOpened(@NonNull NativeAd ad);

    void onAdClicked(@NonNull NativeAd ad);

    void onAdClosed(@NonNull NativeAd ad);

    void onAdCompleted(@NonNull NativeAd ad);
}
