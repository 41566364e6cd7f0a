/*
 * Keeps a pool of native ads for one in-feed ad unit, loading them through MediatedNativeAd and
 * handing them out in rotation. getInstance returns one shared source per ad unit id and refreshes
 * its context. loadAd registers weakly held callbacks and listeners, then posts a load to the
 * Handler. performLoadAd starts loads up to the max limit, capped by threadCount, and tracks each
 * in loadingNativeAds until onAdLoaded or onAdFailed removes it. Loaded ads become expiring
 * AdEntry records that dequeueAd rotates, and onResourcesLoaded limits how many of them may play
 * video.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.util.Printer;

import com.belbelix.sdk.base.InFeedCapacity;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.mediation.StandaloneVisibilityChecker;
import com.belbelix.sdk.nativead.listeners.NativeAdCallback;
import com.belbelix.sdk.nativead.mediation.VideoMediationAdapter;
import com.belbelix.sdk.utils.ConnectionPolicy;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@Keep
public class StreamAdSource implements NativeAdCallback, VideoMediationAdapter.ResourceCallback {

    /**
     * Shared sources keyed by ad unit id. Only the static synchronized methods touch this map, so
     * it is guarded by the class lock.
     */
    private static final HashMap<String, StreamAdSource> INSTANCES = new HashMap<>();
    @NonNull
    private static final EntryComparator COMPARATOR = new EntryComparator();

    @NonNull
    private final CallbackDispatcher adCallbacks = new CallbackDispatcher();
    @NonNull
    private final LinkedList<WeakReference<AdsAvailableListener>> listenerRefs = new LinkedList<>();
    @NonNull
    private final Handler handler;
    @NonNull
    @VisibleForTesting
    AdSettings settings;
    @NonNull
    private final String adUnitId;
    @NonNull
    @VisibleForTesting
    private final Deque<MediatedNativeAd> loadingNativeAds;
    @NonNull
    @VisibleForTesting
    List<AdEntry> entries;
    @Nullable
    @VisibleForTesting
    WeakReference<Context> weakContext;
    @NonNull
    private final Runnable loadAdRunnable;
    private boolean dynamicTemplate;
    @Nullable
    private NativeAdConfig nativeAdConfig;
    @VisibleForTesting
    private int threadCount;

    @UiThread
    private StreamAdSource(@NonNull String adUnitId) {
        // Default settings give min 1, max 3, maxVideo 2 and a lifetime of 1800000 ms. The
        // no-argument Handler is bound to the Looper of the calling thread.
        this(adUnitId, new AdSettings.AdSettingsBuilder().build(), new ArrayDeque<MediatedNativeAd>(),
                new Handler());
    }

    @UiThread
    @VisibleForTesting
    StreamAdSource(@NonNull String adUnitId, @NonNull AdSettings settings,
                   @NonNull Deque<MediatedNativeAd> loadingNativeAds,
                   @NonNull Handler handler) {
        this.handler = handler;
        this.adUnitId = adUnitId;
        this.entries = new ArrayList<>(settings.limits.max);
        this.settings = settings;
        this.loadingNativeAds = loadingNativeAds;
        // A single runnable instance is reused, so each tryLoadAd post runs performLoadAd later on
        // the handler's thread, outside the callback that asked for it.
        this.loadAdRunnable = new Runnable() {
            @Override
            public void run() {
                performLoadAd();
            }
        };
    }

    @NonNull
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public static synchronized StreamAdSource getInstance(@NonNull Context context,
                                                          @NonNull String adUnitId) {
        // The same instance is reused for an id. setContext runs on every call, so the latest
        // context and its threadCount apply.
        StreamAdSource instance = INSTANCES.get(adUnitId);
        if (instance == null) {
            instance = new StreamAdSource(adUnitId);
            INSTANCES.put(adUnitId, instance);
        }
        instance.setContext(context);
        return instance;
    }

    @Keep
    @NonNull
    static synchronized StreamAdSource removeInstance(@NonNull String adUnitId) {
        // Forgets the shared source for this id, so a later getInstance with that id builds a new
        // one.
        return INSTANCES.remove(adUnitId);
    }

    @Override
    public synchronized void onAdLoaded(@NonNull NativeAd ad) {
        // Only ads this source started are handled. Results for other ads, or repeated results
        // after removal, are ignored.
        final MediatedNativeAd mediatedAd = findLoadingAd((MediatedNativeAd) ad);
        if (mediatedAd == null) {
            return;
        }
        // An ad that is not ready is destroyed instead of joining the stream.
        if (mediatedAd.isReady()) {
            // At most one entry is evicted per loaded ad, and only if the top-ranked entry is
            // opened or expired. Example: with A opened and B unopened with useCount 3, A ranks
            // highest and is removed.
            if (!entries.isEmpty()) {
                final AdEntry currentTop = Collections.max(entries, COMPARATOR);
                if (currentTop.opened || currentTop.isExpired()) {
                    currentTop.ad.inStream = false;
                    entries.remove(currentTop);
                }
            }
            mediatedAd.inStream = true;
            entries.add(new AdEntry(mediatedAd, settings.lifetime));
        } else {
            mediatedAd.destroy();
        }
        // The ad leaves the loading set before tryLoadAd, so the posted performLoadAd can start a
        // new batch once nothing else is still loading.
        loadingNativeAds.remove(mediatedAd);
        tryLoadAd();
        // Listeners hear about availability once the pool reaches the min limit, which is 1 by
        // default.
        if (entries.size() >= settings.limits.min) {
            notifyAdsAvailable();
        }
        adCallbacks.onAdLoaded(ad);
    }

    @Override
    public synchronized void onAdFailed(@NonNull NativeAd ad, @NonNull ResponseStatus status) {
        final MediatedNativeAd mediatedAd = findLoadingAd((MediatedNativeAd) ad);
        if (mediatedAd == null) {
            return;
        }
        // A failed ad is torn down and untracked. No reload is posted here, so the next batch
        // waits for another tryLoadAd from loadAd, dequeueAd, onAdLoaded or onAdOpened.
        mediatedAd.onActivityDestroyed();
        loadingNativeAds.remove(mediatedAd);
        adCallbacks.onAdFailed(ad, status);
    }

    @Override
    public synchronized void onAdOpened(@NonNull NativeAd ad) {
        // Entries are matched by id. Marking one opened makes it the first candidate for eviction
        // and counts it toward reloads when the pool is full.
        final MediatedNativeAd openAd = (MediatedNativeAd) ad;
        for (AdEntry entry : entries) {
            if (openAd.id.equals(entry.ad.id)) {
                entry.opened = true;
                tryLoadAd();
                break;
            }
        }
        adCallbacks.onAdOpened(ad);
    }

    @Override
    public synchronized void onAdClicked(@NonNull NativeAd ad) {
        final MediatedNativeAd openAd = (MediatedNativeAd) ad;
        for (AdEntry entry : entries) {
            // A click on an entry not yet opened is handled as an open first. The reentrant lock
            // lets onAdOpened run here, so the opened flag and open callbacks come before the
            // click callbacks.
            if (openAd.id.equals(entry.ad.id) && !entry.opened) {
                onAdOpened(ad);
                break;
            }
        }
        adCallbacks.onAdClicked(ad);
    }

    @Override
    public synchronized void onAdClosed(@NonNull NativeAd ad) {
        adCallbacks.onAdClosed(ad);
    }

    @Override
    public synchronized void onAdCompleted(@NonNull NativeAd ad) {
        adCallbacks.onAdCompleted(ad);
    }

    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    @VisibleForTesting
    synchronized void setContext(@NonNull Context context) {
        this.weakContext = new WeakReference<>(context);
        // threadCount depends on the context's connection, so it is recomputed together with the
        // context.
        this.threadCount = ConnectionPolicy.adjustCount(context, settings.limits.max);
    }

    /**
     * Drops the context so later performLoadAd runs return early, and notifies each entry's ad.
     * The entries themselves stay in the list.
     */
    void clear() {
        if (weakContext != null) {
            this.weakContext.clear();
        }
        for (AdEntry entry : entries) {
            entry.ad.onActivityDestroyed();
        }
    }

    /**
     * A null callback or listener is still stored as an empty weak reference and skipped on
     * dispatch. If ads already exist, every live listener, including this one, is notified at
     * once.
     */
    public synchronized void loadAd(@Nullable final NativeAdCallback adCallback,
                                    @Nullable final AdsAvailableListener adsAvailableListener) {
        listenerRefs.add(new WeakReference<>(adsAvailableListener));
        adCallbacks.addCallback(adCallback);
        if (!entries.isEmpty()) {
            notifyAdsAvailable();
        }
        tryLoadAd();
    }

    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public synchronized void setSettings(@Nullable Long lifetime, @Nullable InFeedCapacity capacity) {
        this.settings = new AdSettings.AdSettingsBuilder()
                .setLifetime(lifetime)
                .setCapacity(capacity)
                .build();
        final Context context = this.weakContext == null ? null : this.weakContext.get();
        if (context != null) {
            this.threadCount = ConnectionPolicy.adjustCount(context, settings.limits.max);
        }
    }

    @Nullable
    public synchronized MediatedNativeAd dequeueAd() {
        tryLoadAd();
        if (entries.isEmpty()) {
            return null;
        }
        // Round robin: with [A, B, C] this returns A and leaves [B, C, A] with A's useCount
        // raised. An expired head is dropped and null is returned, even if later entries are still
        // valid.
        final AdEntry entry = entries.remove(0);
        if (entry == null || entry.isExpired()) {
            return null;
        } else {
            entry.useCount++;
            entries.add(entry);
            return entry.ad;
        }
    }

    private void tryLoadAd() {
        // The same runnable may be queued several times. Each run rechecks the state, and runs
        // after the first return early while loads are in flight.
        handler.post(loadAdRunnable);
    }

    private synchronized void performLoadAd() {
        final Context context = this.weakContext == null ? null : this.weakContext.get();
        if (context == null) {
            return;
        }

        // Only one batch of loads runs at a time.
        if (!loadingNativeAds.isEmpty()) {
            return;
        }

        // Example: with max 3 and one entry, diff is 2. With three entries, one of them opened,
        // diff becomes 1.
        int diff = settings.limits.max - entries.size();
        if (diff <= 0) {
            // Stream is full: reload only as many ads as there are opened or expired entries
            diff = 0;
            for (AdEntry entry : entries) {
                if (entry.opened || entry.isExpired()) {
                    diff++;
                }
            }
        }
        final int threads;
        // Since loadingNativeAds is empty here, threads equals threadCount. Example: threadCount 1
        // and diff 2 give one load.
        if (diff > (threads = threadCount - loadingNativeAds.size())) {
            diff = threads;
        }
        if (diff > 0) {
            for (int i = 0; i < diff; i++) {
                // Each ad gets the application context rather than the passed one, this source as
                // both resource callback and NativeAdCallback, and the current config and template
                // flag.
                final MediatedNativeAd mediatedNativeAd = new MediatedNativeAd(context
                        .getApplicationContext(), adUnitId, null, null, new StandaloneVisibilityChecker(),
                        this, nativeAdConfig, dynamicTemplate);
                mediatedNativeAd.setCallback(this);
                // loadMediation runs only after the ad is tracked, so its result can be matched by
                // findLoadingAd.
                if (loadingNativeAds.add(mediatedNativeAd)) {
                    mediatedNativeAd.loadMediation();
                }
            }
        }
    }

    /**
     * Read only when performLoadAd creates new ads, so it affects later loads only.
     */
    public synchronized void setDynamicTemplate(boolean dynamicTemplate) {
        this.dynamicTemplate = dynamicTemplate;
    }

    /**
     * Like the template flag, this only reaches ads created by later loads.
     */
    public synchronized void setNativeAdConfig(@Nullable NativeAdConfig nativeAdConfig) {
        this.nativeAdConfig = nativeAdConfig;
    }

    public synchronized boolean hasAd(@NonNull MediatedNativeAd ad) {
        for (AdEntry entry : entries) {
            if (ad.id.equals(entry.ad.id)) {
                return true;
            }
        }

        return false;
    }

    @Nullable
    private MediatedNativeAd findLoadingAd(@NonNull MediatedNativeAd mediatedAd) {
        for (MediatedNativeAd ad : loadingNativeAds) {
            if (mediatedAd.id.equals(ad.id)) {
                return ad;
            }
        }

        return null;
    }

    /**
     * Listeners are called in registration order while the source's lock is held.
     */
    private synchronized void notifyAdsAvailable() {
        for (WeakReference<AdsAvailableListener> refs : listenerRefs) {
            final AdsAvailableListener live = refs.get();
            if (live != null) {
                live.onAdsAvailable();
            }
        }
    }

    /**
     * Writes the tracked and loaded ads without taking the lock.
     */
    public void dump(@NonNull Printer printer, @NonNull String prefix) {
        printer.println(prefix + "StreamAdSource (adUnitId:" + adUnitId + ") {"
                + Integer.toHexString(System.identityHashCode(this)) + "}");
        printer.println(prefix + "  loadingNativeAds:");
        for (MediatedNativeAd ad : loadingNativeAds) {
            ad.dump(printer, prefix + "    ");
        }
        printer.println(prefix + "  entries:");
        for (AdEntry entry : entries) {
            entry.ad.dump(printer, prefix + "    ");
        }
    }

    @Override
    public synchronized void onResourcesLoaded(@NonNull VideoMediationAdapter mediationAdapter) {
        // There are three outcomes. If video is not allowed, only the banner loads. If fewer than
        // maxVideo other videos are available, an asynchronous checkVideo follows and answers in
        // onVideoChecked. Otherwise video is not prepared and the banner loads.
        if (!mediationAdapter.isVideoAllowed()) {
            mediationAdapter.onBannerLoaded();
        } else if (getAvailableVideosCount(mediationAdapter) < settings.limits.maxVideo) {
            mediationAdapter.checkVideo(this);
        } else {
            mediationAdapter.prepareVideo(false);
            mediationAdapter.onBannerLoaded();
        }
    }

    @Override
    public synchronized void onVideoChecked(boolean isAvailable, @NonNull VideoMediationAdapter mediationAdapter) {
        // The count is taken again after the asynchronous check, so entries that changed meanwhile
        // are included. Example: with maxVideo 2 and one other available video, video is prepared
        // when isAvailable is true.
        mediationAdapter.prepareVideo(isAvailable && getAvailableVideosCount(mediationAdapter) < settings.limits.maxVideo);
        mediationAdapter.onBannerLoaded();
    }

    private synchronized int getAvailableVideosCount(@NonNull VideoMediationAdapter mediationAdapter) {
        // Counts unopened entries whose adapter is a video adapter, other than the asking one,
        // with video available.
        int count = 0;
        for (AdEntry entry : entries) {
            if (!entry.opened) {
                if (entry.ad.adapter instanceof VideoMediationAdapter) {
                    VideoMediationAdapter obtainedAdapter = (VideoMediationAdapter) entry.ad.adapter;
                    if (obtainedAdapter != mediationAdapter && obtainedAdapter.isVideoAvailable()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public interface AdsAvailableListener {

        void onAdsAvailable();

    }

    @VisibleForTesting
    static final class AdSettings {

        /**
         * Milliseconds added to elapsedRealtime when an entry is created.
         */
        final long lifetime;
        @NonNull
        final InFeedLimits limits;

        private AdSettings(@NonNull InFeedLimits limits, long lifetime) {
            this.limits = limits;
            this.lifetime = lifetime;
        }

        @VisibleForTesting
        static final class InFeedLimits {
            /**
             * min triggers listener notification, max sets the pool size and the cap on loads, and
             * maxVideo limits entries with playable video.
             */
            final int min;
            final int max;
            final int maxVideo;

            @VisibleForTesting
            static class InFeedLimitsBuilder {

                @Nullable
                private Integer min;
                @Nullable
                private Integer max;
                @Nullable
                private Integer maxVideo;

                InFeedLimitsBuilder() {
                }

                /**
                 * Copies the capacity limits. build fills in any that are still null.
                 */
                InFeedLimitsBuilder(@NonNull InFeedCapacity capacity) {
                    this.min = capacity.min;
                    this.max = capacity.max;
                    this.maxVideo = capacity.maxVideo;
                }

                @NonNull
                public InFeedLimits build() {
                    if (min == null) {
                        min = 1;
                    }
                    if (max == null) {
                        max = 3;
                    }
                    if (maxVideo == null) {
                        maxVideo = 2;
                    }
                    return new InFeedLimits(min, max, maxVideo);
                }

            }

            private InFeedLimits(int min, int max, int maxVideo) {
                this.min = min;
                this.max = max;
                this.maxVideo = maxVideo;
            }
        }

        static class AdSettingsBuilder {

            @Nullable
            private InFeedLimits.InFeedLimitsBuilder limitsBuilder;
            @Nullable
            private Long lifetime;

            @NonNull
            AdSettingsBuilder setCapacity(@Nullable InFeedCapacity capacity) {
                // A null capacity resets the limits builder, so all default limits apply.
                limitsBuilder = (capacity == null) ? null : new InFeedLimits.InFeedLimitsBuilder(capacity);
                return this;
            }

            @NonNull
            AdSettingsBuilder setLifetime(@Nullable Long lifetime) {
                this.lifetime = lifetime;
                return this;
            }

            @NonNull
            public AdSettings build() {
                if (limitsBuilder == null) {
                    limitsBuilder = new InFeedLimits.InFeedLimitsBuilder();
                }
                if (lifetime == null) {
                    // 1800000 ms is 30 minutes.
                    lifetime = 1800000L;
                }

                return new AdSettings(limitsBuilder.build(), lifetime);
            }

        }

    }

    static class EntryComparator implements Comparator<AdEntry> {

        @Override
        public int compare(AdEntry o1, AdEntry o2) {
            if (o1.opened && !o2.opened) {
                return 1;
            }
            if (!o1.opened && o2.opened) {
                return -1;
            }

            if (o1.isExpired() && !o2.isExpired()) {
                return 1;
            }
            if (!o1.isExpired() && o2.isExpired()) {
                return -1;
            }

            if (o1.useCount < o2.useCount) {
                return -1;
            } else if (o1.useCount > o2.useCount) {
                return 1;
            }

            return 0;
        }

    }

    @VisibleForTesting
    static class AdEntry {
        /**
         * Based on elapsedRealtime, which counts since boot and is unaffected by wall-clock
         * changes.
         */
        long expiresAt;
        @NonNull
        final MediatedNativeAd ad;
        boolean opened;
        int useCount;

        AdEntry(@NonNull MediatedNativeAd ad, long lifetime) {
            this(ad, false, 0, lifetime);
        }

        AdEntry(@NonNull MediatedNativeAd ad, boolean opened, int useCount, long lifetime) {
            this.ad = ad;
            this.opened = opened;
            this.useCount = useCount;
            this.expiresAt = SystemClock.elapsedRealtime() + lifetime;
        }

        boolean isExpired() {
            // An entry counts as expired from the exact deadline onward.
            return expiresAt <= SystemClock.elapsedRealtime();
        }
    }

    /**
     * Holds callbacks weakly and skips any that have been collected. Each dispatch runs under this
     * dispatcher's own lock.
     */
    private static class CallbackDispatcher implements NativeAdCallback {

        @NonNull
        private final LinkedList<WeakReference<NativeAdCallback>> callbacks = new LinkedList<>();

        /**
         * A null callback is stored as an empty reference and never invoked.
         */
        private synchronized void addCallback(@Nullable NativeAdCallback callback) {
            this.callbacks.add(new WeakReference<>(callback));
        }

        @Override
        public synchronized void onAdLoaded(@NonNull NativeAd ad) {
            for (WeakReference<NativeAdCallback> ref : callbacks) {
                final NativeAdCallback callback = ref.get();
                if (callback != null) {
                    callback.onAdLoaded(ad);
                }
            }
        }

        @Override
        public synchronized void onAdFailed(@NonNull NativeAd ad, @NonNull ResponseStatus responseStatus) {
            for (WeakReference<NativeAdCallback> ref : callbacks) {
                final NativeAdCallback callback = ref.get();
                if (callback != null) {
                    callback.onAdFailed(ad, responseStatus);
                }
            }
        }

        @Override
        public synchronized void onAdOpened(@NonNull NativeAd ad) {
            for (WeakReference<NativeAdCallback> ref : callbacks) {
                final NativeAdCallback callback = ref.get();
                if (callback != null) {
                    callback.onAdOpened(ad);
                }
            }
        }

        @Override
        public synchronized void onAdClicked(@NonNull NativeAd ad) {
            for (WeakReference<NativeAdCallback> ref : callbacks) {
                final NativeAdCallback callback = ref.get();
                if (callback != null) {
                    callback.onAdClicked(ad);
                }
            }
        }

        @Override
        public synchronized void onAdClosed(@NonNull NativeAd ad) {
            for (WeakReference<NativeAdCallback> ref : callbacks) {
                final NativeAdCallback callback = ref.get();
                if (callback != null) {
                    callback.onAdClosed(ad);
                }
            }
        }

        @Override
        public synchronized void onAdCompleted(@NonNull NativeAd ad) {
            for (WeakReference<NativeAdCallback> ref : callbacks) {
                final NativeAdCallback callback = ref.get();
                if (callback != null) {
                    callback.onAdCompleted(ad);
                }
            }
        }

    }

}
