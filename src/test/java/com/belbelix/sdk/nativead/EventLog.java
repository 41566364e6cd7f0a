package com.belbelix.sdk.nativead;

import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's callback in the native tests: writes down each event it hears.
 */
class EventLog implements StreamNativeAdCallback {

    final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onStreamAdLoadFailed() {
        events.add("stream failed");
    }

    @Override
    public void onAdLoaded(NativeAd ad) {
        events.add("loaded");
    }

    @Override
    public void onAdFailed(NativeAd ad, ResponseStatus status) {
        events.add("failed " + status);
    }

    @Override
    public void onAdOpened(NativeAd ad) {
        events.add("opened");
    }

    @Override
    public void onAdClicked(NativeAd ad) {
        events.add("clicked");
    }

    @Override
    public void onAdClosed(NativeAd ad) {
        events.add("closed");
    }

    @Override
    public void onAdCompleted(NativeAd ad) {
        events.add("completed");
    }
}
