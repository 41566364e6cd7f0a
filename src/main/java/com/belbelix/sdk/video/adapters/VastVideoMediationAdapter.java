/*
 * Loads a VAST document on a Loader, marks its media for streaming, and forwards load, impression,
 * click, completion, close and error events to a VideoMediationListener. loadAd hands a VastLoader
 * to the Loader, and the Loader callbacks either store vastModel or report failure. showAd then
 * opens VastActivity with that model and registers this object as its playback listener. The
 * invalidated flag is set by invalidateAd, interruptLoadAd and activity destruction. It guards
 * every callback that notifies the listener, so events arriving after teardown are dropped.
 */
package com.belbelix.sdk.video.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.parsers.Callbacks;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.video.mediation.VideoMediationAdapter;
import com.belbelix.sdk.video.mediation.VideoMediationListener;
import com.belbelix.sdk.video.vast.VastActivity;
import com.belbelix.sdk.video.vast.VastLoader;

import java.io.IOException;

public class VastVideoMediationAdapter implements Loader.Callback, VideoMediationAdapter, VastActivity.PlaybackListener {

    @NonNull
    private final Context context;
    @NonNull
    private final Loader loader;
    private final boolean closeButtonEnabled;
    @NonNull
    private final VideoMediationListener mediationListener;
    @NonNull
    private final Callbacks callbacks;
    @NonNull
    private final Loader.Loadable loadable;

    /**
     * Once set, this flag is never cleared, so an invalidated instance cannot be reloaded.
     */
    private boolean invalidated;
    /**
     * Stays null until onLoadCompleted produces a prepared model.
     */
    @Nullable
    private VastModel vastModel;

    public VastVideoMediationAdapter(@NonNull Context context, @Nullable String vast, boolean closeButtonEnabled,
                                     @NonNull VideoMediationListener mediationListener,
                                     @NonNull Callbacks callbacks) throws InvalidConfigurationException {
        // The check runs before any field is assigned, so a bad VAST string fails construction
        // instead of failing later inside the loader.
        if (TextUtils.isEmpty(vast)) {
            throw new InvalidConfigurationException("Received wrong video url or html for server video controller");
        }
        this.context = context;
        // Each adapter owns its own Loader, which invalidateAd releases.
        this.loader = new Loader("Belbelix_BelbelixVideoAdapter_Loader");
        this.loadable = new VastLoader(context, vast);
        this.closeButtonEnabled = closeButtonEnabled;
        this.mediationListener = mediationListener;
        this.callbacks = callbacks;
    }

    @Override
    @UiThread
    public void onActivityPaused() {
    }

    @Override
    @UiThread
    public void onActivityResumed() {
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    @UiThread
    public void loadAd() {
        loader.startLoading(loadable, this);
    }

    @Override
    public void interruptLoadAd() {
        if (invalidated) {
            return;
        }

        // Invalidating first means any load callback that still arrives returns early. The
        // listener therefore hears only this one failure for the interrupted load.
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    @UiThread
    public void showAd() {
        if (invalidated) {
            return;
        }

        if (vastModel == null) {
            Logger.error("[Belbelix] vastModel is not available");
        }
        VastActivity.start(context, vastModel, closeButtonEnabled, this);
    }

    @Override
    public void invalidateAd() {
        invalidated = true;
        // Releasing the loader here ties its lifetime to invalidation, which covers activity
        // destruction through onActivityDestroyed.
        loader.release();
    }

    @Override
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
        // A cancelled load is treated like an I/O error, so it reports ERROR unless the adapter is
        // already invalidated.
        onLoadError(loadable, new IOException("Load canceled"));
    }

    @Override
    public void onLoadCompleted(@NonNull final Loader.Loadable loadable) {
        if (invalidated) {
            return;
        }

        // Rebuilds the loaded model through its builder and sets the media model's cache status to
        // STREAMING. If the loader produced no model, vastModel stays null.
        vastModel = ((VastLoader) loadable).getVastModel() == null ?
                null :
                ((VastLoader) loadable).getVastModel()
                        .newBuilder()
                        .setVastMediaModel(new VastModel.Setter<VastMediaModel.Builder>() {
                            @Override
                            public VastMediaModel.Builder set(@NonNull VastMediaModel.Builder builder) {
                                return builder.setCacheStatus(new CacheStatus(CacheStatus.Status.STREAMING));
                            }
                        })
                        .build();

        // On success the listener gets onBannerLoaded; a null model is reported as a load failure
        // instead.
        if (vastModel == null) {
            Logger.error("[Belbelix] failed to prepare vast model");
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        } else {
            mediationListener.onBannerLoaded();
        }
    }

    @Override
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException error) {
        if (invalidated) {
            return;
        }

        Logger.error("[Belbelix] failed to prepare vast model", error);
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void onClicked() {
        if (invalidated) {
            return;
        }

        // Both click and impression URL lists from the server callbacks go with the click.
        mediationListener.onBannerClicked(callbacks.clickUrls, callbacks.impressionUrls);
    }

    @Override
    public void onStarted() {
        if (invalidated) {
            return;
        }

        // Playback start is what reports the impression URLs.
        mediationListener.onBannerShow(callbacks.impressionUrls);
    }

    @Override
    public void onCompleted() {
        if (invalidated) {
            return;
        }

        mediationListener.onVideoComplete();
    }

    @Override
    public void onClosed() {
        if (invalidated) {
            return;
        }

        mediationListener.onBannerClose();
    }

    @Override
    public void onError() {
        if (invalidated) {
            return;
        }

        // Playback errors are reported through onFailedToLoad with the same ERROR status that load
        // failures use.
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }
}
