/*
 * Wraps a VideoAd so that every call is forwarded unchanged to it, and on activity destruction
 * also drops that ad unit's entry from the VideoAdSource it was stored in.
 */
package com.belbelix.sdk.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.belbelix.sdk.video.listeners.VideoAdCallback;

/**
 * A {@link VideoAd} decorator that handles the {@link VideoAd} caching mechanism.
 *
 * Lifecycle events are propagated to the underlying ad but
 * the onDestroy event also removes the ad from cache.
 */
class CachingVideoAd implements VideoAd {

    /**
     * The source this wrapper was put into by VideoAdPool; the wrapper uses it only to remove
     * itself.
     */
    @NonNull
    @VisibleForTesting
    protected final VideoAdSource cache;

    @NonNull
    private final VideoAd wrapped;

    CachingVideoAd(@NonNull final VideoAd wrapped,
                   @NonNull final VideoAdSource cache) {
        this.wrapped = wrapped;
        this.cache = cache;
    }

    @Override
    public void onActivityResumed() {
        wrapped.onActivityResumed();
    }

    @Override
    public void onActivityPaused() {
        wrapped.onActivityPaused();
    }

    @Override
    public void onActivityDestroyed() {
        wrapped.onActivityDestroyed();
        // Removal runs after the wrapped ad has handled destruction and is keyed by the wrapped
        // ad's unit ID, so the destroyed ad is no longer kept under that ID for later lookups.
        cache.removeVideoAd(wrapped.getAdUnitId());
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return wrapped.getAdUnitId();
    }

    @NonNull
    @Override
    public Context getContext() {
        return wrapped.getContext();
    }

    @Override
    public void reloadAd() {
        wrapped.reloadAd();
    }

    @Override
    public void showAd() {
        wrapped.showAd();
    }

    @Override
    public boolean isReady() {
        return wrapped.isReady();
    }

    /**
     * The wrapper holds no callback of its own; only the wrapped ad stores it, so whatever the
     * wrapped ad reports goes to the callback set here.
     */
    @Override
    public void setCallback(@Nullable final VideoAdCallback callback) {
        wrapped.setCallback(callback);
    }

    @Override
    public boolean isCloseButtonEnabled() {
        return wrapped.isCloseButtonEnabled();
    }
}
