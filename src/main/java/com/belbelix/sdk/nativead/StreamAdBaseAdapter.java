/*
 * Shows native ads inside a list that is backed by a host BaseAdapter, and takes ad positions,
 * counts and item ids from a StreamAdPositioner. loadAd runs a StreamAdSettingsLoadable on a
 * lazily created Loader. When it completes, the positioning and ad pool settings are passed to the
 * positioner, which is then started. Each change the positioner reports is forwarded to the
 * registered DataSetObservers. Binding a view records its adjusted position and registers it with
 * a VisibilityTracker; visibility changes turn those positions into a visible range that is handed
 * back to the positioner. destroy releases the loader, the tracker and the positioner.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.StandaloneVisibilityChecker;
import com.belbelix.sdk.mediation.VisibilityOptions;
import com.belbelix.sdk.mediation.VisibilityTracker;
import com.belbelix.sdk.nativead.json2view.DynamicNativeAdView;
import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapterRegistry;
import com.belbelix.sdk.network.HandshakeCall;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.ServerException;
import com.belbelix.sdk.network.StreamAdSettingsLoadable;
import com.belbelix.sdk.network.http.HttpClient;

import java.io.IOException;
import java.util.List;
import java.util.WeakHashMap;

/**
 * A base adapter for stream native ad implementation.
 */
public class StreamAdBaseAdapter extends PlacedAdapterBase implements Loader.Callback {

    /**
     * Static, so every adapter instance shares it; it is passed along with each view registered in
     * onBindView.
     */
    @NonNull
    private static final VisibilityOptions visibilityOptions = new VisibilityOptions(1);
    /**
     * Shared by all instances and handed to the tracker for every bound view.
     */
    @NonNull
    private static final StandaloneVisibilityChecker visibilityChecker = new StandaloneVisibilityChecker();

    @NonNull
    private final Context context;
    /**
     * Holds the observers added through registerPlacedDataSetObserver; they are notified on every
     * positioner change.
     */
    @NonNull
    private final DataSetObservable dataSetObservable = new DataSetObservable();
    @NonNull
    private final NativeAdView.Builder builder;
    /**
     * When null, createAdView leaves whatever appearance the view builder produces.
     */
    @Nullable
    private final NativeAdView.Attributes attributes;
    @NonNull
    private final VisibilityTracker visibilityTracker;
    /**
     * Maps each bound view to the adjusted position it was last bound at. Keys are held weakly, so
     * views the list discards are not kept alive by this map.
     */
    @NonNull
    private final WeakHashMap<View, Integer> viewPositions;
    @NonNull
    private final StreamAdPositioner positioner;
    /**
     * Built once in the constructor; every loadAd call reuses this same instance.
     */
    @NonNull
    private final Loader.Loadable loadable;

    /**
     * Created by getLoader on first use and reset to null by destroy, so a loadAd after destroy
     * builds a fresh loader.
     */
    @Nullable
    private Loader loader;
    @Nullable
    private StreamNativeAdCallback callback;

    /**
     * Takes the tracker and positioner directly, so tests can inject them. The listeners are wired
     * before initialize() runs.
     */
    @VisibleForTesting
    StreamAdBaseAdapter(@NonNull final Context context,
                        @NonNull BaseAdapter baseAdapter,
                        @NonNull String adUnitId,
                        @NonNull NativeAdView.Builder builder,
                        @Nullable NativeAdView.Attributes attributes,
                        @NonNull VisibilityTracker visibilityTracker,
                        @NonNull StreamAdPositioner streamAdPositioner,
                        @Nullable StreamNativeAdCallback callback) {
        super(baseAdapter);

        this.context = context;
        this.builder = builder;
        this.attributes = attributes;
        this.visibilityTracker = visibilityTracker;
        this.positioner = streamAdPositioner;
        this.callback = callback;
        this.viewPositions = new WeakHashMap<>();

        // One storage, looked up by ad unit id and the NATIVE type, is shared by the settings
        // loadable and its handshake call.
        final AdUnitStorage storage = AdUnitStorage.getInstance(adUnitId, AdType.NATIVE);
        this.loadable = new StreamAdSettingsLoadable(
                context,
                storage,
                new HandshakeCall(adUnitId,
                        NativeMediationAdapterRegistry.getAvailableAdapters(),
                        AdType.NATIVE,
                        storage,
                        new HttpClient()));

        // Only the visible list is used; invisible views are ignored, and the range is rebuilt
        // from scratch on each change.
        visibilityTracker.setListener(new VisibilityTracker.Listener() {
            @Override
            public void onVisibilityChanged(@NonNull List<View> visible, @NonNull List<View> invisible) {
                updateVisibleRange(visible);
            }
        });

        // Relays any positioner change to the list observers so the host list refreshes its
        // adjusted items.
        streamAdPositioner.setListener(new StreamAdPositioner.ChangeListener() {
            @Override
            public void onChanged() {
                // pass on
                dataSetObservable.notifyChanged();
            }
        });

        initialize();
    }

    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    protected StreamAdBaseAdapter(@NonNull final Context context,
                                  @NonNull BaseAdapter baseAdapter,
                                  @NonNull String adUnitId,
                                  @NonNull NativeAdView.Builder builder,
                                  @Nullable NativeAdView.Attributes attributes,
                                  @Nullable StreamNativeAdCallback callback,
                                  @Nullable NativeAdConfig config) {
        // Each adapter gets its own visibility tracker. The positioner is told, by identity
        // comparison, whether the dynamic json-to-view builder is in use. The ad source is
        // obtained per context and ad unit id.
        this(context, baseAdapter, adUnitId, builder, attributes,
                VisibilityTracker.build(context),
                new StreamAdPositioner(
                        StreamAdSource.getInstance(context, adUnitId),
                        callback,
                        builder == DynamicNativeAdView.BUILDER,
                        config),
                callback);
    }

    /**
     * Strips click handling from the group and every descendant, recursing through nested groups,
     * so a reused view keeps no handlers from the ad previously rendered into it. Null children
     * are skipped.
     */
    private static void clearClickListeners(@NonNull ViewGroup viewGroup) {
        clearClickListener(viewGroup);

        for (int index = viewGroup.getChildCount() - 1; index >= 0; --index) {
            final View child = viewGroup.getChildAt(index);
            if (child instanceof ViewGroup) {
                clearClickListeners((ViewGroup) child);
            } else if (child != null) {
                clearClickListener(child);
            }
        }
    }

    /**
     * Clickable is reset explicitly because clearing the listener with null does not turn
     * clickability off on an Android View.
     */
    private static void clearClickListener(@NonNull View view) {
        view.setOnClickListener(null);
        view.setClickable(false);
    }

    /**
     * Must run on the UI thread. Only the loader is recreated on demand afterwards; the tracker
     * and positioner are not rebuilt.
     */
    @UiThread
    public void destroy() {
        if (loader != null) {
            loader.release();
            loader = null;
        }
        visibilityTracker.destroy();
        positioner.destroy();
    }

    @RequiresPermission(android.Manifest.permission.INTERNET)
    @UiThread
    public void loadAd() {
        // The result comes back through onLoadCompleted, onLoadError or onLoadCanceled, with this
        // adapter as the callback.
        getLoader().startLoading(loadable, this);
    }

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        // The cast holds because loadAd only ever passes the StreamAdSettingsLoadable built in the
        // constructor.
        final StreamAdSettingsLoadable streamAdSettings = (StreamAdSettingsLoadable) loadable;

        // Both settings are applied before start() so the positioner begins with the loaded
        // configuration.
        positioner.setPositioning(streamAdSettings.getStreamAdPositioning());
        positioner.setAdPoolSettings(streamAdSettings.getInFeedAdPoolSettings());

        positioner.start();
    }

    @Override
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException exception) {
        // A ServerException is logged by its message only; any other IOException is logged with
        // its stack trace too.
        if (exception instanceof ServerException) {
            Logger.error(exception.getMessage());
        } else {
            Logger.error(exception.getMessage(), exception);
        }

        // With no callback set, a failed load is only logged.
        if (callback != null) {
            callback.onStreamAdLoadFailed();
        }
    }

    /**
     * Cancellation is ignored: nothing is logged and no callback fires.
     */
    @Override
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
    }

    @NonNull
    private Loader getLoader() {
        if (loader == null) {
            loader = new Loader("Belbelix_StreamAdAdapter_Loader");
        }
        return loader;
    }

    @Override
    public void registerPlacedDataSetObserver(@NonNull DataSetObserver dataSetObserver) {
        dataSetObservable.registerObserver(dataSetObserver);
    }

    @Override
    public void setOriginalCount(int originalCount) {
        positioner.setOriginalCount(originalCount);
    }

    @Override
    public int getAdjustedCount() {
        return positioner.getAdjustedCount();
    }

    @Override
    public int getOriginalPosition(int adjustedPosition) {
        return positioner.getOriginalPosition(adjustedPosition);
    }

    @Override
    public boolean isPlacedPosition(int position) {
        return positioner.isPlacedPosition(position);
    }

    @Nullable
    @Override
    public Object getPlacedItem(int adjustedPosition) {
        return positioner.getAd(adjustedPosition);
    }

    @Override
    public long getPlacedItemId(int adjustedPosition) {
        final Object moPub = getPlacedItem(adjustedPosition);
        // The id is the negated identity hash of the ad object, so it stays stable while that same
        // object is placed. For example, an identity hash of 12345 gives -12345. An empty position
        // gives 0.
        return (moPub != null) ? -System.identityHashCode(moPub) : 0;
    }

    @Nullable
    @Override
    public View getPlacedView(int adjustedPosition, @Nullable View convertView, @Nullable ViewGroup parent) {
        // Returns null when the positioner has no ad for this position.
        final MediatedNativeAd ad = positioner.getAd(adjustedPosition);
        if (ad == null) {
            return null;
        }

        NativeAdView adView = null;

        // Reuse path: a NativeAdView already tagged with this ad's id is returned as is, without
        // rendering again.
        if (convertView instanceof NativeAdView) {
            adView = (NativeAdView) convertView;
            // already showing this ad
            if (ad.id.equals(adView.adId)) {
                return adView;
            }
        }

        // create a new view, or clean the reused one before rendering another ad into it
        if (adView == null) {
            // Only newly created views get the attributes; a reused view keeps the ones applied at
            // its creation.
            adView = createAdView(parent);
        } else {
            // A reused view that showed a different ad has its old click handlers removed before
            // the new ad renders into it.
            clearClickListeners(adView);
        }

        // Tagging the view after rendering lets the next call for the same ad take the early
        // return above.
        ad.renderAdView(adView);
        // identify this ad view
        adView.adId = ad.id;

        return adView;
    }

    @NonNull
    private NativeAdView createAdView(@Nullable ViewGroup parent) {
        // The parent is passed through to the builder and may be null.
        final NativeAdView adView = builder.createAdView(context, parent);
        if (attributes != null) {
            adView.setAttributes(attributes);
        }
        return adView;
    }

    @Override
    public void onBindView(@NonNull View adjustedView, int adjustedPosition) {
        // If the same view is rebound, this overwrites its previous position, so visibility always
        // maps to the latest binding.
        viewPositions.put(adjustedView, adjustedPosition);
        visibilityTracker.addView(adjustedView, visibilityChecker, visibilityOptions);
    }

    @Override
    public boolean isViewInstantiated(@Nullable View adjustedView) {
        // Any NativeAdView counts as instantiated, whatever ad it currently shows.
        return adjustedView instanceof NativeAdView;
    }

    @Override
    public int getPlacedViewTypeCount() {
        return 9;
    }

    @Override
    public int getPlacedItemViewType(int adjustedPosition) {
        final MediatedNativeAd ad = positioner.getAd(adjustedPosition);
        if (ad == null) {
            // Returns -1 when the position holds no ad.
            return -1;
        }
        return ad.viewType;
    }

    /**
     * Takes the minimum and maximum bound positions among the visible views and passes a half-open
     * range. For example, views bound at 4, 7 and 5 give first 4 and last 7, passed as (4, 8). If
     * no visible view was bound, first stays Integer.MAX_VALUE and last becomes 1.
     */
    private void updateVisibleRange(@NonNull List<View> visibleViews) {
        int firstVisible = Integer.MAX_VALUE;
        int lastVisible = 0;

        for (View view : visibleViews) {
            final Integer position = viewPositions.get(view);

            // skips views that were never bound
            if (position == null) {
                continue;
            }

            firstVisible = Math.min(position, firstVisible);
            lastVisible = Math.max(position, lastVisible);
        }

        // add one to the sub-range end
        lastVisible++;
        positioner.setVisibleRange(firstVisible, lastVisible);
    }

    /**
     * Affects only load-failure reporting in onLoadError. The positioner keeps the callback it was
     * given at construction.
     */
    public void setStreamNativeAdCallback(@Nullable StreamNativeAdCallback callback) {
        this.callback = callback;
    }

    /**
     * Writes the state of this adapter, then its tracker and positioner, to logcat under the tag
     * "Dump".
     */
    public void dump() {
        dumpState(new LogPrinter(), "  ");
    }

    private void dumpState(@NonNull Printer printer, @NonNull final String prefix) {
        // The header line holds the adapter's toString and the elapsed realtime in milliseconds.
        // Nested components are indented by two more spaces.
        printer.println(prefix + this + " @ " + SystemClock.elapsedRealtime());

        visibilityTracker.dump(printer, prefix + "  ");
        positioner.dump(printer, prefix + "  ");
    }

    // printer writing dump lines to logcat
    private static class LogPrinter implements Printer {
        @Override
        public void println(String message) {
            Log.d("Dump", message);
        }
    }

    /**
     * Collects settings with chained setters. Nothing is checked until build, so the setters can
     * be called in any order.
     */
    public static class Builder {

        @Nullable
        private BaseAdapter adapter;
        @Nullable
        private String adUnitId;
        @Nullable
        private NativeAdView.Builder viewBuilder;
        @Nullable
        private NativeAdView.Attributes attributes;
        @Nullable
        private StreamNativeAdCallback callback;
        @Nullable
        private NativeAdConfig.Builder configBuilder;

        /**
         * Set the wrapped base adapter. It must be set before {@link #build(Context)}.
         *
         * @param adapter base adapter. {@code null} is allowed.
         * @return reference to builder for chaining calls.
         */
        @NonNull
        public Builder setAdapter(@Nullable BaseAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        /**
         * Set the ad unit id.
         *
         * @param adUnitId ad unit id. {@code null} is allowed.
         * @return reference to builder for chaining calls.
         */
        @NonNull
        public Builder setAdUnitId(@Nullable String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        /**
         * Set the builder used for creating ad views.
         *
         * @param builder view builder. {@code null} is allowed.
         * @return reference to builder for chaining calls.
         */
        @NonNull
        public Builder setViewBuilder(@Nullable NativeAdView.Builder builder) {
            this.viewBuilder = builder;
            return this;
        }

        /**
         * Set the builder used for creating ad views, along with any visual attributes applied.
         *
         * @param builder    view builder.
         * @param attributes visual attributes used in construction.
         * @return reference to builder for chaining calls.
         */
        @NonNull
        public Builder setAdViewBuilder(@NonNull NativeAdView.Builder builder,
                                        @Nullable NativeAdView.Attributes attributes) {
            this.viewBuilder = builder;
            this.attributes = attributes;
            return this;
        }

        /**
         * Set the visual attributes to apply to ad views.
         *
         * @param attributes visual attributes used in construction. {@code null} is allowed.
         * @return reference to builder for chaining calls.
         */
        @NonNull
        public Builder setAdViewAttributes(@Nullable NativeAdView.Attributes attributes) {
            this.attributes = attributes;
            return this;
        }

        /**
         * Set the {@link StreamNativeAdCallback} listener that will receive ad load callbacks.
         *
         * @param callback callback. {@code null} is allowed.
         * @return reference to builder for chaining calls.
         */
        @NonNull
        public Builder setStreamNativeAdCallback(@Nullable StreamNativeAdCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Set the {@link StreamNativeAdCallback} listener that will receive ad load callbacks.
         * This method is deprecated in favour of {@link #setStreamNativeAdCallback(StreamNativeAdCallback)}.
         *
         * @param callback callback. {@code null} is allowed.
         * @return reference to builder for chaining calls.
         */
        @Deprecated
        @NonNull
        public Builder setNativeAdCallback(@Nullable StreamNativeAdCallback callback) {
            // Stores into the same field as setStreamNativeAdCallback, so whichever of the two is
            // called last wins.
            this.callback = callback;
            return this;
        }

        /**
         * Set the {@link NativeAdConfig} builder.
         *
         * @param builder {@link NativeAdConfig} builder.
         * @return reference to builder for chaining calls.
         */
        @NonNull
        public Builder setNativeAdConfig(@Nullable NativeAdConfig.Builder builder) {
            this.configBuilder = builder;
            return this;
        }

        /**
         * Throws IllegalArgumentException naming the bad field when the adapter is null, the ad
         * unit id is null or empty, or the view builder is null or the fullscreen builder. The
         * config builder is built only if one was set; otherwise a null config is passed on.
         */
        @NonNull
        @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
        public StreamAdBaseAdapter build(@NonNull Context context) {
            if (adapter == null) {
                throw new IllegalArgumentException("adapter");
            }
            if (TextUtils.isEmpty(adUnitId)) {
                throw new IllegalArgumentException("adUnitId");
            }
            if (viewBuilder == null || viewBuilder == FullscreenNativeAdView.BUILDER) {
                throw new IllegalArgumentException("adViewBuilder");
            }

            return new StreamAdBaseAdapter(context,
                    adapter,
                    adUnitId,
                    viewBuilder,
                    attributes,
                    callback,
                    configBuilder == null ? null : configBuilder.build());
        }
    }
}
