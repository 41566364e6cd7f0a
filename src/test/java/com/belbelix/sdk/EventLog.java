/*
 * A test callback that implements the banner, interstitial, video and native callback interfaces
 * and turns each callback into a short text entry in one shared list. heard() gives a condition
 * that can be checked repeatedly until the expected entries appear. The entries do not record
 * which format produced them, so they show only the names, order and count of events such as
 * loaded, clicked and closed.
 */
package com.belbelix.sdk;

import com.belbelix.sdk.banner.BannerAd;
import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.interstitial.InterstitialAd;
import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativead.NativeAd;
import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;
import com.belbelix.sdk.video.VideoAd;
import com.belbelix.sdk.video.listeners.VideoAdCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's callback in the tests, for every format: writes down each event it hears.
 */
public class EventLog implements BannerAdCallback, InterstitialAdCallback, VideoAdCallback, StreamNativeAdCallback {

    /**
     * Wrapped so that adds and reads made from different threads each act on a consistent list.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private void add(String event) {
        events.add(event);
    }

    /** True once the event has been heard at least the given number of times. */
    public Callable<Boolean> heard(final String event, final int times) {
        // Returns a condition rather than a result, so it can be checked again while events keep
        // arriving. With events [loaded, clicked, clicked], heard("clicked", 2) yields true and
        // heard("closed", 1) yields false.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Collections.frequency(events, event) >= times;
            }
        };
    }

    @Override
    public void onAdLoaded(BannerAd ad) {
        add("loaded");
    }

    @Override
    public void onAdFailed(BannerAd ad, ResponseStatus status) {
        // The status is appended through its string form, so an entry reads "failed " followed by
        // that text.
        add("failed " + status);
    }

    @Override
    public void onAdOpened(BannerAd ad) {
        add("opened");
    }

    @Override
    public void onAdClicked(BannerAd ad) {
        add("clicked");
    }

    @Override
    public void onAdClosed(BannerAd ad) {
        add("closed");
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        add("loaded");
    }

    @Override
    public void onAdFailed(InterstitialAd ad, ResponseStatus status) {
        add("failed " + status);
    }

    @Override
    public void onAdOpened(InterstitialAd ad) {
        add("opened");
    }

    @Override
    public void onAdClicked(InterstitialAd ad) {
        add("clicked");
    }

    @Override
    public void onAdClosed(InterstitialAd ad) {
        add("closed");
    }

    @Override
    public void onAdLoaded(VideoAd ad) {
        add("loaded");
    }

    @Override
    public void onAdFailed(VideoAd ad, ResponseStatus status) {
        add("failed " + status);
    }

    @Override
    public void onAdOpened(VideoAd ad) {
        add("opened");
    }

    @Override
    public void onAdClicked(VideoAd ad) {
        add("clicked");
    }

    @Override
    public void onAdClosed(VideoAd ad) {
        add("closed");
    }

    /**
     * Among the four formats, only video and native report completion.
     */
    @Override
    public void onAdCompleted(VideoAd ad) {
        add("completed");
    }

    @Override
    public void onStreamAdLoadFailed() {
        // This callback has no ad argument and is logged as "stream failed", kept apart from the
        // per-ad "failed" entries.
        add("stream failed");
    }

    @Override
    public void onAdLoaded(NativeAd ad) {
        add("loaded");
    }

    @Override
    public void onAdFailed(NativeAd ad, ResponseStatus status) {
        add("failed " + status);
    }

    @Override
    public void onAdOpened(NativeAd ad) {
        add("opened");
    }

    @Override
    public void onAdClicked(NativeAd ad) {
        add("clicked");
    }

    @Override
    public void onAdClosed(NativeAd ad) {
        add("closed");
    }

    @Override
    public void onAdCompleted(NativeAd ad) {
        add("completed");
    }
}
