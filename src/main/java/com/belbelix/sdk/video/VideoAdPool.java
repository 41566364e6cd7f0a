/*
 * Entry point for video ads: load reuses the CachingVideoAd the cache returns for an ad unit, or
 * creates, wraps and caches a new VideoAdImpl, then sets the callback and starts a reload. The
 * static cache is shared by every load call in the process.
 */
package com.belbelix.sdk.video;

import android.Manifest;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;

import com.belbelix.sdk.video.listeners.VideoAdCallback;

public class VideoAdPool {

    @NonNull
    private static final VideoAdSource cache = new VideoAdSource(VideoAdCache.getDefault());

    private VideoAdPool() {
    }

    @NonNull
    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public static VideoAd load(@NonNull Activity activity,
                               @NonNull String adUnitId,
                               boolean closeButtonEnabled,
                               @Nullable VideoAdCallback callback) {
        // The reload runs on every load call, including when a cached ad was reused.
        final VideoAd ad = getOrCreateAd(activity, adUnitId, closeButtonEnabled, callback);
        ad.reloadAd();
        return ad;
    }

    @NonNull
    private static VideoAd getOrCreateAd(@NonNull Activity activity,
                                         @NonNull String adUnitId,
                                         boolean closeButtonEnabled,
                                         @Nullable VideoAdCallback callback) {
        // Cached ads are looked up by ad unit ID; the VideoAdValidator is passed to the cache with
        // the activity and close button setting.
        VideoAd ad = cache.get(adUnitId, new VideoAdValidator(activity, closeButtonEnabled));
        // A new ad is wrapped before caching, so the wrapper can remove itself from this same
        // cache when its activity is destroyed.
        if (ad == null) {
            final VideoAdImpl videoAdImpl =
                    new VideoAdImpl(activity, adUnitId, closeButtonEnabled, callback);
            ad = new CachingVideoAd(videoAdImpl, cache);
            cache.putVideoAd((CachingVideoAd) ad);
        }
        // Runs in both branches, so a reused ad reports to the latest caller; for a new ad it
        // repeats the value given to the constructor.
        ad.setCallback(callback);
        return ad;
    }
}
