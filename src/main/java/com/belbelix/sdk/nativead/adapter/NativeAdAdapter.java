/*
 * Adapts one server-supplied native ad to the mediation layer and reports each stage to a
 * NativeMediationListener. Loading runs as a callback chain: the resource loader fetches the
 * assets, then VAST XML is checked when video is allowed, prepareVideo caches the media, and only
 * then is the banner reported as loaded. The AdData produced along the way is kept in one mutable
 * field, and later callbacks replace it. Rendering reads that field to fill a NativeAdView, to
 * optionally build a video media view, and to start impression and click tracking. After
 * invalidateAd sets the destroyed flag, most listener-facing callbacks return early.
 */
package com.belbelix.sdk.nativead.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Printer;
import android.view.View;

import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.Dumpable;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.mediation.Latent;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.ViewImpressionTracker;
import com.belbelix.sdk.mediation.ViewImpressionTrackerManager;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.R;
import com.belbelix.sdk.nativead.internal.listeners.NativeAdLoadingListener;
import com.belbelix.sdk.nativead.internal.listeners.NativeAdMediaListener;
import com.belbelix.sdk.nativead.mediation.NativeAdVastCacheLoader;
import com.belbelix.sdk.nativead.mediation.NativeAdVastLoader;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapter;
import com.belbelix.sdk.nativead.mediation.NativeMediationListener;
import com.belbelix.sdk.nativead.mediation.VideoMediationAdapter;
import com.belbelix.sdk.nativead.model.AdData;
import com.belbelix.sdk.nativead.vast.NativeVastPlayerView;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoader;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.parsers.Callbacks;
import com.belbelix.sdk.vast.EventManager;
import com.belbelix.sdk.vast.EventSubscriber;
import com.belbelix.sdk.vast.VastMediaLoadingEventSubscriber;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.tracking.EventTracker;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Native ad mediation adapter implementation
 */
public class NativeAdAdapter implements
        View.OnClickListener,
        Dumpable,
        Latent,
        ViewImpressionTracker.Listener,
        NativeAdLoadingListener,
        NativeAdMediaListener,
        NativeAdVastLoader.Listener,
        NativeMediationAdapter,
        VideoMediationAdapter,
        VideoMediationAdapter.ResourceCallback,
        NativeAdResourceLoader.Listener {

    /**
     * Times the CDN asset fetch: startLoading starts it, and onAllResourceLoaded or onFailedToLoad
     * stops it. getLatency builds from it on each call.
     */
    @NonNull
    private final Latency.Builder latencyBuilder;
    @NonNull
    private final ViewImpressionTrackerManager impressionTrackerManager;
    @NonNull
    private final NativeAdResourceLoader resourceLoader;
    @NonNull
    private final NativeAdVastLoader vastLoader;
    @NonNull
    private final NativeAdVastCacheLoader vastCacheLoader;
    /**
     * Holds every video media view built by renderAdView, so clear can release their players
     * together.
     */
    @NonNull
    private final MediaViewRegistry mediaViewRegistry;
    @NonNull
    private final Context context;
    @NonNull
    private final NativeAdData nativeAdData;
    @NonNull
    private final Callbacks callbacks;
    /**
     * Receives the resource and video-check results. It is this adapter unless the caller supplied
     * another callback.
     */
    @NonNull
    private final VideoMediationAdapter.ResourceCallback resourceListener;
    @NonNull
    private final NativeMediationListener listener;
    @NonNull
    private final MediationLogger logger;

    private final boolean videoAllowed;

    /**
     * Set by prepareVideo and cleared by onVastError. renderAdView builds a video player only
     * while it is true.
     */
    private boolean videoAvailable;

    /**
     * Null until onAllResourceLoaded builds it. The VAST callbacks replace it with newer copies.
     * renderAdView does nothing while it is null.
     */
    @Nullable
    private AdData adData;
    /**
     * Kept so invalidateAd can unsubscribe the same instance later. It stays null when the media
     * model needs no subscriber.
     */
    @Nullable
    private EventSubscriber vastEventSubscriber;

    private boolean destroyed;

    public NativeAdAdapter(@NonNull Context context,
                            @Nullable NativeAdData nativeAdData,
                            @NonNull Callbacks callbacks,
                            boolean videoAllowed,
                            @Nullable VideoMediationAdapter.ResourceCallback resourceListener,
                            @NonNull NativeMediationListener listener,
                            @NonNull MediationLogger logger) throws InvalidConfigurationException {

        // Creates the real loaders and a fresh latency builder, then uses the testable
        // constructor.
        this(context,
                nativeAdData,
                callbacks,
                videoAllowed,
                new NativeAdResourceLoader(context),
                new NativeAdVastCacheLoader(context),
                new Latency.Builder(),
                resourceListener, listener, logger);
    }

    @VisibleForTesting
    NativeAdAdapter(@NonNull Context context,
                            @Nullable NativeAdData nativeAdData,
                            @NonNull Callbacks callbacks,
                            boolean videoAllowed,
                            @NonNull NativeAdResourceLoader resourceLoader,
                            @NonNull NativeAdVastCacheLoader vastCacheLoader,
                            @NonNull Latency.Builder latencyBuilder,
                            @Nullable VideoMediationAdapter.ResourceCallback resourceListener,
                            @NonNull NativeMediationListener listener,
                            @NonNull MediationLogger logger) throws InvalidConfigurationException {

        // The check runs before any field is assigned, so a null payload produces no half-built
        // adapter.
        if (nativeAdData == null) {
            throw new InvalidConfigurationException("Received wrong data for server native controller");
        }

        this.videoAllowed = videoAllowed;
        this.context = context;
        this.listener = listener;
        this.logger = logger;
        // When no callback is given, onResourcesLoaded and onVideoChecked come back to this
        // adapter. That makes it run the asset, VAST check and video preparation chain itself
        // before it reports onBannerLoaded.
        this.resourceListener = (resourceListener != null) ? resourceListener : this;
        this.nativeAdData = nativeAdData;
        this.callbacks = callbacks;
        this.resourceLoader = resourceLoader;
        this.latencyBuilder = latencyBuilder;
        this.vastCacheLoader = vastCacheLoader;
        this.vastLoader = new NativeAdVastLoader(context);
        this.impressionTrackerManager = new ViewImpressionTrackerManager();
        this.mediaViewRegistry = new MediaViewRegistry();
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        // no-op override
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        // no-op override
    }

    @UiThread
    @Override
    public void loadAd() {
        startLoading(resourceListener);
    }

    @Override
    public void interruptLoadAd() {
        if (destroyed) {
            return;
        }

        // invalidateAd sets destroyed, so a second interrupt returns at the guard above, and only
        // the first one reports ERROR.
        invalidateAd();
        listener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void invalidateAd() {
        // The flag is set first, so any loader callback that arrives during or after teardown is
        // ignored by the destroyed guards.
        destroyed = true;

        resourceLoader.release();

        // Stops cache status events from reaching VastLoadingListener after teardown.
        EventManager.getInstance().unsubscribe(vastEventSubscriber);

        clear();
    }

    @Override
    public void recordImpression(@NonNull View view) {
        if (destroyed) {
            return;
        }

        listener.onBannerShow(callbacks.impressionUrls);
    }

    private void attachClickListeners(@NonNull Collection<View> clickableViews) {
        for (View clickableView : clickableViews) {
            clickableView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (destroyed) {
            return;
        }

        // Sends the click and impression URLs before the destination is opened, so the click is
        // reported even if opening fails.
        listener.onBannerClicked(
                callbacks.clickUrls,
                callbacks.impressionUrls);

        nativeAdData.openDestinationUrl(context);
    }

    @Override
    public void dump(@NonNull Printer printer, @NonNull String indent) {
        // The identity hash is printed in hex next to the state from toString, so two adapters
        // with the same flags can still be told apart. The tracker manager then prints its own
        // state with the same indent.
        printer.println(
                indent + "AdnestNativeAdapter (" +
                        toString() + ") {" +
                        Integer.toHexString(System.identityHashCode(this)) + "}");

        impressionTrackerManager.dump(printer, indent);
    }

    @NonNull
    @Override
    public String toString() {
        //noinspection StringBufferReplaceableByString
        return new StringBuilder()
                .append(super.toString())
                .append("; ")
                .append("isDestroyed:")
                .append(destroyed)
                .append("; ")
                .append("isVideoAllowed:")
                .append(videoAllowed)
                .append("; ")
                .append("isVideoAvailable:")
                .append(videoAvailable)
                .toString();
    }

    @Nullable
    @Override
    public Latency getLatency() {
        return latencyBuilder.build();
    }

    @UiThread
    public void startLoading(@NonNull final VideoMediationAdapter.ResourceCallback resourceListener) {
        if (destroyed) {
            return;
        }

        // Reported before the fetch starts. Once destroyed, neither this nor the fetch happens.
        listener.onStartLoad();

        // Start loading Native Ad from CDN
        latencyBuilder.startCdnMeasure();
        // Passes this adapter as the loader listener. Success continues in onAllResourceLoaded and
        // failure in onFailedToLoad.
        resourceLoader.load(nativeAdData.adData, this);
    }

    @Override
    public boolean isVideoAvailable() {
        return videoAvailable;
    }

    /**
     * Video counts as available only when the adapter is not torn down, video is allowed, the
     * check succeeded, and the loaded data carries a media model. Otherwise the flag is reset to
     * false, and nothing is subscribed or cached.
     */
    @Override
    public void prepareVideo(boolean shouldLoad) {
        // Each condition is checked before getMediaModel is called, so a null adData is never
        // touched.
        final VastMediaModel mediaModel = (!destroyed && videoAllowed && shouldLoad && adData != null) ?
                adData.getMediaModel() : null;

        if (mediaModel != null) {
            videoAvailable = true;

            // The listener captures the current adData. Each later cache status is applied to that
            // copy and then stored back through onVastLoaded or onVastError.
            vastEventSubscriber = createSubscriber(mediaModel, new VastLoadingListener(adData, this));
            if (vastEventSubscriber != null) {
                // Caching starts only when a subscriber exists. The subscription then reports when
                // the cache finishes or fails for this media URL.
                vastCacheLoader.load(mediaModel);

                // subscribe / listen for video loading status
                EventManager.getInstance().subscribe(vastEventSubscriber,
                        VastMediaLoadingEventSubscriber.getEventActions());
            }

        } else {
            videoAvailable = false;
        }
    }

    @Override
    public boolean isVideoAllowed() {
        return videoAllowed;
    }

    @Override
    public void onClose() {
        if (destroyed) {
            return;
        }

        listener.onBannerClose();
    }

    @Override
    public void checkVideo(@NonNull VideoMediationAdapter.ResourceCallback resourceListener) {
        // Needs non-empty XML, so a VAST tag with null or "" xml counts as having no video.
        final boolean hasVast = adData != null
                && adData.vastTag != null
                && !TextUtils.isEmpty(adData.vastTag.xml);

        if (hasVast) {
            // The loader answers through onVastReady or onVastFailed. Those report to the
            // resourceListener field, not to the callback passed in here.
            vastLoader.load(adData, this);
        } else {
            // The result is reported synchronously here, so for an ad with no VAST the chain
            // reaches onVideoChecked before this method returns.
            resourceListener.onVideoChecked(false, this);
        }
    }

    @Override
    public void onBannerLoaded() {
        if (destroyed) {
            return;
        }

        listener.onBannerLoaded();
    }

    @Override
    public void onVideoCompleted() {
        if (destroyed) {
            return;
        }

        listener.onVideoComplete();
    }

    @Override
    public void onResourcesLoaded(@NonNull VideoMediationAdapter adapter) {
        if (destroyed) {
            return;
        }

        // When video is disallowed, the VAST check and video preparation are skipped and the
        // banner is reported loaded at once.
        if (videoAllowed) {
            checkVideo(this);
        } else {
            listener.onBannerLoaded();
        }
    }

    @Override
    public void onVideoChecked(boolean videoChecked, @NonNull VideoMediationAdapter adapter) {
        // The check result becomes shouldLoad. So a failed or empty VAST leaves videoAvailable
        // false, and the banner is still reported loaded.
        prepareVideo(videoChecked);
        onBannerLoaded();
    }

    @Override
    public void onVastLoaded(@NonNull AdData adData) {
        // Only adData is replaced here. videoAvailable was already set true by prepareVideo.
        this.adData = adData;
    }

    @Override
    public void onVastError(@NonNull AdData adData) {
        this.adData = adData;
        // A failed cache turns video off, so any later renderAdView shows the image without a
        // player.
        videoAvailable = false;
    }

    @Override
    public void onVastReady(@NonNull AdData data) {
        adData = data;

        // The VAST counts as usable only when parsing produced a media model. Otherwise the check
        // reports false.
        if (adData.getMediaModel() != null) {
            resourceListener.onVideoChecked(true, this);
        } else {
            resourceListener.onVideoChecked(false, this);
        }
    }

    @Override
    public void onVastFailed(@NonNull IOException exception) {
        resourceListener.onVideoChecked(false, this);
    }


    @Override
    public void onAllResourceLoaded(@NonNull NativeAdData.AdData adData) {
        // The measurement stops before the callback, so the time taken by video checking is not
        // counted as CDN time.
        latencyBuilder.stopCdnMeasure();

        // Wraps the loaded core assets in the adapter's own AdData, which later holds the VAST tag
        // and cache status.
        this.adData = new AdData.AdDataBuilder(adData).build();
        resourceListener.onResourcesLoaded(this);
    }

    @Override
    public void onFailedToLoad(@NonNull IOException exception) {
        if (destroyed) {
            return;
        }
        // The timer is stopped only when the adapter is still live, and the failure is then both
        // logged and reported as ERROR.
        latencyBuilder.stopCdnMeasure();

        logger.error("[Adnest] failed to load images", exception);

        listener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void onBannerShown() {
        if (destroyed) {
            return;
        }

        listener.onBannerShow(callbacks.impressionUrls);
    }

    @Nullable
    private static EventSubscriber createSubscriber(@NonNull VastMediaModel mediaModel,
                                                    @NonNull VastLoadingListener loadingListener) {
        // Returns null when the media model needs no cache events. prepareVideo then neither
        // starts caching nor subscribes.
        if (!mediaModel.isVastEventSubscriberRequired()) {
            return null;
        }

        final VastMediaLoadingEventSubscriber subscriber =
                new VastMediaLoadingEventSubscriber(mediaModel.mediaUrl);
        subscriber.setListener(loadingListener);

        return subscriber;
    }


    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView adContainerView,
                             @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {

        // Returns early when rendering is called before loading finished or after it failed, and
        // leaves the container unchanged.
        if (adData == null) {
            logger.error("[Adnest] nativeAd is not available for showing");
            return;
        }

        final NativeAdData.AdData coreAdData = adData.coreAdData;
        final VastModel vastModel = adData.getVastModel();

        // Removes a media view left in this container by an earlier render, so rendering again
        // does not stack a second player.
        removeMediaView(adContainerView);

        final NativeAdMediaView mediaView;
        final NativeAdMediaView.NativeAdMediaViewBuilder mediaViewBuilder =
                new NativeAdMediaView.NativeAdMediaViewBuilder()
                        .setListener(this);

        // Video support: only while video is available, so an ad whose video was switched off or
        // failed to cache shows its cover image
        final boolean createVideoContainer =
                videoAvailable
                        && adContainerView.getMediaContainerView() != null
                        && vastModel != null;

        if (createVideoContainer) {
            // Video
            mediaView = mediaViewBuilder
                    .setPlayerBuilder(
                            new NativeVastPlayerView.NativeVastPlayerViewBuilder()
                                    .setVastPlayer(VastPlayer.buildDefault(context))
                                    .setTracker(EventTracker.buildDefault(vastModel))
                                    .setVastModel(vastModel))
                    .build(adContainerView.getContext());

            // The builder returns null when the player view cannot be built. The ad is then
            // rendered with a null media view.
            if (mediaView == null) {
                logger.error("[Adnest] nativeAd was unable to construct MediaLayout");
            } else {
                mediaViewRegistry.register(mediaView, this);
                // The fallback image gets this adapter as its click listener, so a tap on it
                // counts as an ad click. With no image drawable, the view has no fallback.
                mediaView.setImage(
                        (coreAdData.image != null) ? coreAdData.image.drawable : null,
                        this);
            }

        } else {
            // No Video
            mediaView = null;
        }

        // Apply assets Data
        adContainerView.renderAdData(coreAdData, /* No Icon */null, mediaView);

        // A failed tracker registration is only logged. The ad is still rendered and clickable.
        if (!impressionTrackerManager.add(adContainerView, this, impressionOptions, visibilityChecker)) {
            logger.error("[Adnest] nativeAd was unable to track impression");
        }

        // Attach OnClickListeners to view
        attachClickListeners(adContainerView.getClickableViews());

    }

    /**
     * Finds an earlier view by the id that NativeAdMediaViewBuilder.build assigns. It releases the
     * player and detaches the view before removing it.
     */
    private static void removeMediaView(@NonNull NativeAdView nativeView) {
        final NativeAdMediaView mediaView =
                nativeView.findViewById(R.id.avo_nativead_media_view);

        if (mediaView != null) {
            mediaView.release();
            mediaView.removeAllViews();

            nativeView.removeView(mediaView);
        }
    }

    @Override
    public void clear() {
        // Stops impression tracking for every rendered container and releases every registered
        // media view. The adapter itself stays usable.
        impressionTrackerManager.clear();
        mediaViewRegistry.releaseAll();
    }

    @Override
    public int getUniqueId() {
        return 3;
    }

    private static class MediaViewRegistry {

        @VisibleForTesting
        @NonNull
        final Map<NativeAdMediaView, NativeAdMediaListener> listenersByView =
                new HashMap<>();

        public void register(@NonNull NativeAdMediaView mediaView,
                             @NonNull NativeAdMediaListener mediaListener) {
            listenersByView.put(mediaView, mediaListener);
        }

        public void releaseAll() {
            for (NativeAdMediaView mediaView : listenersByView.keySet()) {
                // Each player is released before the map is emptied. Views whose release has run
                // are then no longer referenced here.
                mediaView.release();
            }
            listenersByView.clear();
        }
    }

    /**
     * Turns cache status events for one media URL into new AdData copies that record the cache
     * status. It passes them to onVastLoaded or onVastError.
     */
    private static class VastLoadingListener implements VastMediaLoadingEventSubscriber.Listener {

        @NonNull
        private final AdData adData;
        @NonNull
        private final NativeAdLoadingListener listener;

        VastLoadingListener(@NonNull AdData adData,
                            @NonNull NativeAdLoadingListener listener) {
            this.adData = adData;
            this.listener = listener;
        }

        @Override
        public void onLoaded(@NonNull String mediaUrl, @NonNull String localPath) {
            // LOADED carries the local file path, so the player can play the cached copy.
            listener.onVastLoaded(buildAdData(new CacheStatus(CacheStatus.Status.LOADED, localPath)));
        }

        @Override
        public void onError(@NonNull String videoUrl, @Nullable String reason) {
            listener.onVastError(buildAdData(new CacheStatus(CacheStatus.Status.ERROR)));
        }

        /**
         * Copies the captured AdData and goes down through the VAST tag, VAST model and media
         * model builders. Only the media model's cache status changes.
         */
        @NonNull
        private AdData buildAdData(@NonNull final CacheStatus cacheStatus) {
            return adData.newBuilder()
                    .editVastTag(new NativeAdData.Setter<AdData.AdVastTag.AdVastTagBuilder>() {
                        @NonNull
                        @Override
                        public AdData.AdVastTag.AdVastTagBuilder set(@NonNull AdData.AdVastTag.AdVastTagBuilder vastTagBuilder) {
                            return vastTagBuilder.editVastModel(new VastModel.Setter<VastModel.Builder>() {
                                @NonNull
                                @Override
                                public VastModel.Builder set(@NonNull VastModel.Builder vastModelBuilder) {
                                    return vastModelBuilder.setVastMediaModel(new VastModel.Setter<VastMediaModel.Builder>() {
                                        @NonNull
                                        @Override
                                        public VastMediaModel.Builder set(@NonNull VastMediaModel.Builder mediaModelBuilder) {
                                            return mediaModelBuilder.setCacheStatus(cacheStatus);
                                        }
                                    });
                                }
                            });
                        }
                    })
                    .build();
        }
    }
}
