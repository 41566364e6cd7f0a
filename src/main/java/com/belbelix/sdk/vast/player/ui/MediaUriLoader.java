/*
 * Resolves a playable Uri for a VAST model's media and reports it to a listener on the main
 * thread. resolveMediaUri branches on the media cache status: a cached file becomes a file Uri,
 * streaming media uses the media URL, errors and missing media give null, and media still loading
 * subscribes to the EventManager. When that load ends, onLoaded or onError unsubscribes, rebuilds
 * the model with the final cache status and resolves again, now taking the LOADED or ERROR branch.
 * Each result is posted and the listener field is read only when the post runs.
 */
package com.belbelix.sdk.vast.player.ui;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.vast.EventManager;
import com.belbelix.sdk.vast.VastMediaLoadingEventSubscriber;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;

import java.io.File;

/**
 * Class to resolve the media {@link Uri} of the provided {@link VastModel},
 * either from external resource or from cache
 */
class MediaUriLoader implements VastMediaLoadingEventSubscriber.Listener {

    /**
     * Static, so every loader posts its results to the main thread whatever thread it runs on.
     */
    @NonNull
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Replaced by a rebuilt copy when a media load finishes; the view reads it through
     * getVastModel().
     */
    @Nullable
    private VastModel model;
    @Nullable
    private UriReadyListener uriReadyListener;
    /**
     * Non-null only while waiting for the media load to finish.
     */
    @Nullable
    private VastMediaLoadingEventSubscriber loadingSubscriber;

    MediaUriLoader(@NonNull VastModel vastModel) {
        this.model = vastModel;
    }

    void setUriReadyListener(@Nullable UriReadyListener uriReadyListener) {
        this.uriReadyListener = uriReadyListener;
    }

    /**
     * Resolves the appropriate media resource uri based of {@link VastModel}, if provided
     */
    void resolveMediaUri() {
        if (model == null || model.mediaModel == null) {
            notifyUriReady(null);
            return;
        }
        VastMediaModel mediaModel = model.mediaModel;
        CacheStatus cacheStatus = mediaModel.cacheStatus;
        switch (cacheStatus.status) {
            case LOADED: {
                // An empty cached path yields null, the same result as an error.
                Uri cachedUri = TextUtils.isEmpty(cacheStatus.url)
                        ? null
                        : Uri.fromFile(new File(cacheStatus.url));
                notifyUriReady(cachedUri);
                break;
            }
            case IS_LOADING: {
                // No Uri is reported yet; onLoaded or onError reruns resolution once the load
                // ends.
                loadingSubscriber = new VastMediaLoadingEventSubscriber(mediaModel.mediaUrl);
                loadingSubscriber.setListener(this);
                EventManager.getInstance().subscribe(
                        loadingSubscriber,
                        VastMediaLoadingEventSubscriber.getEventActions());
                break;
            }
            case STREAMING: {
                Uri mediaUri = Uri.parse(mediaModel.mediaUrl);
                notifyUriReady(mediaUri);
                break;
            }
            case ERROR: {
                notifyUriReady(null);
                break;
            }
        }
    }

    private void notifyUriReady(@Nullable final Uri uri) {
        // Always posts, so the listener runs asynchronously on the main thread even when this is
        // called from it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, so one cleared before then drops the
                // result.
                if (uriReadyListener != null) {
                    uriReadyListener.onUriReady(uri);
                }
            }
        });
    }

    @Nullable
    VastModel getVastModel() {
        return model;
    }

    @Override
    public void onError(@NonNull String mediaUrl, @Nullable String error) {
        EventManager.getInstance().unsubscribe(loadingSubscriber);
        loadingSubscriber = null;

        // Marking the status ERROR makes the following resolveMediaUri report a null Uri.
        model = model == null ? null : model.newBuilder()
                .setVastMediaModel(new VastModel.Setter<VastMediaModel.Builder>() {
                    @NonNull
                    @Override
                    public VastMediaModel.Builder set(@NonNull VastMediaModel.Builder builder) {
                        return builder.setCacheStatus(new CacheStatus(CacheStatus.Status.ERROR));
                    }
                })
                .build();
        resolveMediaUri();
    }

    @Override
    public void onLoaded(@NonNull String mediaUrl, @NonNull final String cachedUri) {
        EventManager.getInstance().unsubscribe(loadingSubscriber);
        loadingSubscriber = null;

        model = model == null ? null : model.newBuilder()
                .setVastMediaModel(new VastModel.Setter<VastMediaModel.Builder>() {
                    @NonNull
                    @Override
                    public VastMediaModel.Builder set(@NonNull VastMediaModel.Builder builder) {
                        // LOADED with the cached path makes the next resolution report a file Uri
                        // for it.
                        return builder.setCacheStatus(new CacheStatus(CacheStatus.Status.LOADED, cachedUri));
                    }
                })
                .build();
        resolveMediaUri();
    }

    interface UriReadyListener {
        /**
         * Called when the media resource uri is resolved
         *
         * @param mediaUri the media {@link Uri}, ready to play
         */
        void onUriReady(@Nullable Uri mediaUri);
    }

}
