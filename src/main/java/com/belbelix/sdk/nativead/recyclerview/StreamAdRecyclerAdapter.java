package com.belbelix.sdk.nativead.recyclerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.nativead.FullscreenNativeAdView;
import com.belbelix.sdk.nativead.MediatedNativeAd;
import com.belbelix.sdk.nativead.NativeAd;
import com.belbelix.sdk.nativead.NativeAdConfig;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.StreamAdSource;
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

/**
 * An adapter wrapper as well as {@link StreamAdSource} observer, that is responsible to handle ads
 * and binding to the {@link RecyclerView}
 */
@Keep
public class StreamAdRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Loader.Callback {

    /**
     * Ad view types take the range BASE_AD_TYPE to -90, so an ad's viewTypeOffset must stay within
     * 0..9. The wrapped adapter must not use view types -99..-90, or onCreateViewHolder would
     * build ad views for them.
     */
    private static final int BASE_AD_TYPE = -99;

    /**
     * Ad position lookup, for placement calculations
     */
    @NonNull
    private final AdPlacementTracker placedAds;
    /**
     * Data update dispatcher, that handles ad updates and data change notifications
     */
    @NonNull
    private final DataObserver updateDispatcher;
    /**
     * {@link ViewPositionTracker} that is responsible to tack the visibility of the ad positions
     * and/or item views in general.
     */
    @NonNull
    private final ViewPositionTracker viewPositionTracker;
    /**
     * An actual adapter instance to delegate regular list item calls on
     */
    @NonNull
    private final RecyclerView.Adapter wrappedAdapter;
    /**
     * Optional attributes applied to every created ad view
     */
    @Nullable
    private final NativeAdView.Attributes adViewAttributes;
    /**
     * Builder that will be used to create the necessary ad view
     */
    @NonNull
    private final NativeAdView.Builder adViewBuilder;

    /**
     * A source that provides the actual ad instances
     */
    @NonNull
    private final StreamAdSource adSource;

    /**
     * Bound to the main looper, so ad placement updates always run on the UI thread, whichever
     * thread triggers them.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Loadable that fetches the stream ad pool settings
     */
    @NonNull
    private final Loader.Loadable loadable;
    /**
     * Loader that runs the settings loadable, created lazily
     */
    @Nullable
    private Loader loader;
    /**
     * Ad callback to notify user about the ad state
     */
    @Nullable
    private StreamNativeAdCallback adEventCallback;

    /**
     * Create a default instance of the adapter, that wraps an existing {@link RecyclerView.Adapter}
     * and handles ads results
     *
     * @param context        the host context
     * @param actual         the original adapter to wrap
     * @param adUnitId       the ad unit id
     * @param adViews        the builder used to create the ad views
     * @param attributes     optional attributes applied to the ad views
     * @param callback       optional callback for ad events
     * @param nativeAdConfig optional native ad configuration
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    @UiThread
    @SuppressWarnings("WeakerAccess")
    public StreamAdRecyclerAdapter(@NonNull final Context context,
                                   @NonNull final RecyclerView.Adapter actual,
                                   @NonNull final String adUnitId,
                                   @NonNull NativeAdView.Builder adViews,
                                   @Nullable final NativeAdView.Attributes attributes,
                                   @Nullable final StreamNativeAdCallback callback,
                                   @Nullable final NativeAdConfig nativeAdConfig) {
        // AdUnitStorage.getInstance is called for the same unit id and type in each spot where
        // storage is needed.
        this(actual,
                new AdPositionLookup(AdUnitStorage.getInstance(adUnitId, AdType.NATIVE)),
                StreamAdSource.getInstance(context, adUnitId),
                new StreamAdSettingsLoadable(context, AdUnitStorage.getInstance(adUnitId, AdType.NATIVE), new HandshakeCall(
                        adUnitId,
                        NativeMediationAdapterRegistry.getAvailableAdapters(),
                        AdType.NATIVE,
                        AdUnitStorage.getInstance(adUnitId, AdType.NATIVE),
                        new HttpClient())),
                adViews,
                attributes, callback, nativeAdConfig);
    }

    /**
     * Create a default instance of the adapter, that wraps an existing {@link RecyclerView.Adapter}
     * and handles ads results
     *
     * @param actual           the original adapter to wrap
     * @param adLookup         the ad position lookup
     * @param adSource         the source to chase ad results from
     * @param loadable         the loadable used to load "stream pool" info
     * @param adViewBuilder    the builder used to create the ad views
     * @param adViewAttributes optional attributes applied to the ad views
     * @param callback         optional callback for ad events
     * @param nativeAdConfig   optional native ad configuration
     */
    @UiThread
    @VisibleForTesting
    StreamAdRecyclerAdapter(@NonNull final RecyclerView.Adapter actual,
                            @NonNull final AdPositionLookup adLookup,
                            @NonNull final StreamAdSource adSource,
                            @NonNull Loader.Loadable loadable,
                            @NonNull final NativeAdView.Builder adViewBuilder,
                            @Nullable final NativeAdView.Attributes adViewAttributes,
                            @Nullable final StreamNativeAdCallback callback,
                            @Nullable final NativeAdConfig nativeAdConfig) {
        super();

        this.wrappedAdapter = actual;

        // This is an identity check: only the shared DynamicNativeAdView.BUILDER instance switches
        // the source to dynamic templates.
        adSource.setDynamicTemplate(adViewBuilder == DynamicNativeAdView.BUILDER);
        adSource.setNativeAdConfig(nativeAdConfig);
        this.adSource = adSource;

        // The placement tracker maps between wrapped-adapter positions and positions that include
        // ads, and owns the placed ads.
        this.placedAds = new AdPlacementTracker(adSource, adLookup);
        this.updateDispatcher = new DataObserver();
        this.viewPositionTracker = new ViewPositionTracker(updateDispatcher);

        this.adViewAttributes = adViewAttributes;
        this.adViewBuilder = adViewBuilder;
        this.adEventCallback = callback;

        this.loadable = loadable;

        // From here on, every change in the wrapped adapter goes through updateDispatcher. That
        // keeps the tracker's item count and the ad positions in step with the data.
        wrappedAdapter.registerAdapterDataObserver(updateDispatcher);

        // Only this adapter's own flag mirrors the wrapped adapter. The public setHasStableIds
        // override would also write the value back to the wrapped adapter.
        setHasStableIdsInternal(wrappedAdapter.hasStableIds());
        // Seeds the item count so getItemCount is correct before the first change notification
        // arrives.
        placedAds.setItemCount(wrappedAdapter.getItemCount());
    }

    /**
     * @param container the container to clear any click listeners
     */
    private static void clearClickListeners(@NonNull final ViewGroup container) {
        // Depth-first over the whole hierarchy. The container clears its own listener before its
        // children do.
        clearClickListener(container);
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            final View child = container.getChildAt(i);
            if (child instanceof ViewGroup) {
                clearClickListeners((ViewGroup) child);
            } else if (child != null) {
                //leaf view
                clearClickListener(child);
            }
        }
    }

    /**
     * Nullify the click listener for the given view
     */
    private static void clearClickListener(@NonNull final View view) {
        // Setting a null listener leaves the view clickable. Clickable is reset separately so a
        // recycled ad view does not swallow touches.
        view.setOnClickListener(null);
        view.setClickable(false);
    }

    /**
     * Starts loading the stream ad settings.
     */
    @RequiresPermission("android.permission.INTERNET")
    @UiThread
    public void loadAd() {
        // The loader is created on first use. Results arrive through onLoadCompleted or
        // onLoadError below.
        getLoader().startLoading(loadable, this);
    }

    /**
     * No further calls should be accepted by this adapter after a call to this cleanup method
     */
    @UiThread
    public void destroy() {
        // The loader is released before dropping it, so a pending settings load cannot call back
        // into a destroyed adapter.
        if (loader != null) {
            loader.release();
            loader = null;
        }

        wrappedAdapter.unregisterAdapterDataObserver(updateDispatcher);
        placedAds.destroyAllAds();
    }

    /**
     * Dumps information about this adapter manager, using a {@link LogPrinter}
     */
    public void dump() {
        dump(new LogPrinter(), "  ");
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        //noinspection TypeMayBeWeakened
        viewPositionTracker.attach(recyclerView);
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull final RecyclerView recyclerView) {
        viewPositionTracker.detach();
        //noinspection TypeMayBeWeakened
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Counts wrapped items plus currently placed ads. For example, 20 items with 3 placed ads
        // gives 23.
        return placedAds.getTotalCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Matches the ad view types produced in getItemViewType (offset + BASE_AD_TYPE). All other
        // types go to the wrapped adapter.
        if (viewType >= BASE_AD_TYPE && viewType <= -90) {
            final NativeAdView nativeAdView = adViewBuilder.createAdView(parent.getContext(), parent);
            if (adViewAttributes != null) {
                nativeAdView.setAttributes(adViewAttributes);
            }
            return new AdViewHolder(nativeAdView);
        }

        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder,
                                 final int originalPosition) {

        // Relies on getItemViewType having reported an ad type for the same position. That makes
        // the holder an AdViewHolder whose itemView is a NativeAdView, so the cast below holds.
        final NativeAd ad = placedAds.getAdAt(originalPosition);
        if (ad != null) {
            //ad view, preview placeholder condition
            final NativeAdView adView = (NativeAdView) viewHolder.itemView;

            // A holder may be reused for a different ad, so listeners left by the previous render
            // are removed before the new ad renders.
            clearClickListeners(adView);
            ad.renderAdView(adView);

        } else {
            //native view binding, we need to convert to native position
            final int pos = placedAds.toAdjustedPosition(originalPosition);
            wrappedAdapter.onBindViewHolder(viewHolder, pos);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position,
                                 @NonNull final List<Object> payloads) {

        // Ad positions ignore payloads and always get a full rebind. Only wrapped items receive
        // partial payload updates.
        if (placedAds.isAdPosition(position)) {
            //any updates on the ad item position are not allowed
            onBindViewHolder(holder, position);
        } else {
            final int pos = placedAds.toAdjustedPosition(position);
            wrappedAdapter.onBindViewHolder(holder, pos, payloads);
        }
    }

    @Override
    public int getItemViewType(int position) {
        final MediatedNativeAd mediatedNativeAd = placedAds.getAdAt(position);
        if (mediatedNativeAd != null) {
            // Example: an ad with viewTypeOffset 3 yields view type -96.
            return mediatedNativeAd.viewTypeOffset + BASE_AD_TYPE;
        } else {
            position = placedAds.toAdjustedPosition(position);
            return wrappedAdapter.getItemViewType(position);
        }
    }

    @Override
    public void setHasStableIds(final boolean hasStableIds) {
        // RecyclerView.Adapter.setHasStableIds throws while observers are registered. That is why
        // our own observer is detached around the call on the wrapped adapter.
        setHasStableIdsInternal(hasStableIds);
        wrappedAdapter.unregisterAdapterDataObserver(updateDispatcher);
        wrappedAdapter.setHasStableIds(hasStableIds);
        wrappedAdapter.registerAdapterDataObserver(updateDispatcher);
    }

    @Override
    public long getItemId(int originalPosition) {
        if (wrappedAdapter.hasStableIds()) {

            // Ad ids are only produced when the wrapped adapter uses stable ids. The same ad
            // object keeps the same id for as long as it stays placed.
            final MediatedNativeAd mediatedNativeAd = placedAds.getAdAt(originalPosition);
            if (mediatedNativeAd != null) {
                /*
                being strict here, we refuse to provide the same stable id with any
                regular list item - we hope we are talking about an 'int'
                */
                return -System.identityHashCode(mediatedNativeAd);
            } else {
                originalPosition = placedAds.toAdjustedPosition(originalPosition);
                return wrappedAdapter.getItemId(originalPosition);
            }
        } else {
            // Without stable ids in the wrapped adapter, no position reports an id, ads included.
            return RecyclerView.NO_ID;
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Ad holders fall back to the base adapter behaviour. The wrapped adapter only ever sees
        // holders it created itself.
        if (holder instanceof AdViewHolder) {
            return super.onFailedToRecycleView(holder);
        }

        return wrappedAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull final RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewAttachedToWindow(holder);
            return;
        }

        wrappedAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewDetachedFromWindow(holder);
            return;
        }
        wrappedAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewRecycled(holder);
            return;
        }

        wrappedAdapter.onViewRecycled(holder);
    }

    private void setHasStableIdsInternal(final boolean hasStableIds) {
        // Changes only this adapter's flag and leaves the wrapped adapter untouched.
        super.setHasStableIds(hasStableIds);
    }

    @NonNull
    private Loader getLoader() {
        if (loader == null) {
            // Created once and kept until destroy releases it.
            loader = new Loader("Belbelix_RecyclerAdAdapter_Loader");
        }
        return loader;
    }

    /**
     * Dumps information about this adapter manager
     *
     * @param printer the printer to use
     * @param padding padding characters to offset the output
     */
    private void dump(@NonNull final Printer printer, @NonNull final String padding) {
        printer.println(padding + this + " @ " + SystemClock.elapsedRealtime());

        viewPositionTracker.dump(printer, padding + "  ");
        adSource.dump(printer, padding + "  ");
        placedAds.dump(printer, padding + "  ");
    }

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        // The cast requires the loadable passed to the constructor to be a
        // StreamAdSettingsLoadable.
        final StreamAdSettingsLoadable settingsLoadable = (StreamAdSettingsLoadable) loadable;
        final InFeedAdPoolSettings settings = settingsLoadable.getInFeedAdPoolSettings();
        // With no settings in the result, the ad source keeps its current TTL and capacity.
        if (settings != null) {
            adSource.setSettings(settings.adUnitTtlMillis, settings.capacity);
        }
        final StreamAdSource adSource = this.adSource;
        final StreamNativeAdCallback adEventCallback = this.adEventCallback;
        final DataObserver updateDispatcher = this.updateDispatcher;
        adSource.loadAd(adEventCallback, updateDispatcher);
    }

    @Override
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {

    }

    @Override
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
        // A ServerException is logged by message only. Any other IO failure is logged with its
        // stack trace.
        if (e instanceof ServerException) {
            Logger.error(e.getMessage());
        } else {
            Logger.error(e.getMessage(), e);
        }

        // The callback is notified on every load error, server-side or network.
        if (adEventCallback != null) {
            adEventCallback.onStreamAdLoadFailed();
        }
    }

    public void setStreamNativeAdCallback(@Nullable StreamNativeAdCallback callback) {
        adEventCallback = callback;
    }

    @SuppressWarnings("unused")
    public int getOriginalPosition(int position) {
        // Converts a list position, ads included, to the position within the wrapped adapter.
        return placedAds.toAdjustedPosition(position);
    }

    /**
     * An adapter builder/holder for providing a basic class to represent ad items
     *
     * @see StreamAdRecyclerAdapter
     */
    @Keep
    public static class Builder {

        @Nullable
        private RecyclerView.Adapter adapter;
        @Nullable
        private String adUnitId;
        @Nullable
        private NativeAdView.Builder adViewBuilder;
        @Nullable
        private NativeAdView.Attributes adViewAttributes;
        @Nullable
        private StreamNativeAdCallback callback;
        @Nullable
        private NativeAdConfig.Builder nativeAdConfig;

        @NonNull
        public Builder setAdapter(@Nullable final RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        @NonNull
        public Builder setAdUnitId(@Nullable final String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        @NonNull
        public Builder setViewBuilder(@Nullable final NativeAdView.Builder adViewBuilder) {
            this.adViewBuilder = adViewBuilder;
            return this;
        }

        @NonNull
        public Builder setAdViewBuilder(@NonNull final NativeAdView.Builder adViewBuilder,
                                        @Nullable final NativeAdView.Attributes adViewAttributes) {
            this.adViewBuilder = adViewBuilder;
            this.adViewAttributes = adViewAttributes;
            return this;
        }

        @NonNull
        public Builder setStreamNativeAdCallback(@Nullable final StreamNativeAdCallback callback) {
            this.callback = callback;
            return this;
        }

        @Deprecated
        @NonNull
        public Builder setEventCallback(@Nullable final StreamNativeAdCallback callback) {
            this.callback = callback;
            return this;
        }

        @NonNull
        public Builder setNativeAdConfig(@Nullable final NativeAdConfig.Builder nativeAdConfig) {
            this.nativeAdConfig = nativeAdConfig;
            return this;
        }

        @NonNull
        @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
        public StreamAdRecyclerAdapter build(@NonNull final Context context) {
            // Each required value is checked here, and the exception message names the missing
            // one.
            if (adapter == null) {
                throw new IllegalArgumentException("adapter");
            }

            if (TextUtils.isEmpty(adUnitId)) {
                throw new IllegalArgumentException("adUnitId");
            }

            // The fullscreen builder is rejected because this adapter renders ads inline among
            // list items.
            if (adViewBuilder == null || adViewBuilder == FullscreenNativeAdView.BUILDER) {
                throw new IllegalArgumentException("adViewBuilder");
            }

            final AdUnitStorage storage = AdUnitStorage.getInstance(adUnitId, AdType.NATIVE);

            // The NativeAdConfig builder is evaluated only now, so changes made to it after
            // build() do not apply.
            return new StreamAdRecyclerAdapter(adapter,
                    new AdPositionLookup(storage),
                    StreamAdSource.getInstance(context, adUnitId),
                    new StreamAdSettingsLoadable(context, storage, new HandshakeCall(
                            adUnitId,
                            NativeMediationAdapterRegistry.getAvailableAdapters(),
                            AdType.NATIVE,
                            AdUnitStorage.getInstance(adUnitId, AdType.NATIVE),
                            new HttpClient())),
                    adViewBuilder,
                    adViewAttributes,
                    callback, nativeAdConfig == null ? null : nativeAdConfig.build());
        }
    }

    /**
     * An ad view holder used to provide a base view holder.
     */
    @VisibleForTesting
    static class AdViewHolder extends RecyclerView.ViewHolder {

        @VisibleForTesting
        AdViewHolder(@NonNull final View itemView) {
            super(itemView);
        }
    }

    /**
     * Printer that writes every line to the debug log.
     */
    private static class LogPrinter implements Printer {

        @Override
        public void println(final String message) {
            Log.d("Dump", message);
        }
    }

    /**
     * Single listener for wrapped-adapter changes, new ads from the source and visible-range
     * changes. Every path ends in dispatchAdUpdates or a direct notify.
     */
    private class DataObserver extends RecyclerView.AdapterDataObserver
            implements StreamAdSource.AdsAvailableListener, ViewPositionTracker.VisibleRangeListener {

        @Override
        public void onChanged() {
            //complete list reset, have to refresh any visibility info
            placedAds.setItemCount(wrappedAdapter.getItemCount());
            // The item count is updated first because invalid ads and placements are worked out
            // against it.
            placedAds.removeInvalidAds();

            final VisibleRange visibleRange = viewPositionTracker.currentVisibleRange();
            if (visibleRange != null) {
                // Placements run synchronously here, not posted, so the full refresh below already
                // sees them. The returned updates are covered by notifyDataSetChanged.
                placedAds.updatePlacements(visibleRange);
            }

            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(final int positionStart, final int itemCount) {
            // An empty range needs no notification.
            if (itemCount < 1) {
                return;
            }

            placedAds.setItemCount(wrappedAdapter.getItemCount());

            // Both ends are converted separately, so any ads lying between them are counted. For
            // example, if wrapped 2..4 maps to 2..5, four items starting at 2 are reported
            // changed.
            final int endPosition = placedAds.toAdAwarePosition(positionStart + itemCount - 1);
            final int startPosition = placedAds.toAdAwarePosition(positionStart);

            notifyItemRangeChanged(startPosition,
                    endPosition - startPosition + 1);
            dispatchAdUpdates(viewPositionTracker.currentVisibleRange());
        }

        @Override
        public void onItemRangeInserted(final int positionStart, final int itemCount) {
            if (itemCount < 1) {
                return;
            }

            placedAds.setItemCount(wrappedAdapter.getItemCount());

            // The insert position is converted to ad-aware position. The count stays the wrapped
            // count because only real items were added.
            final int adPosition = placedAds.toAdAwarePosition(positionStart);
            notifyItemRangeInserted(adPosition, itemCount);
            // Rebinds everything from the insert point onward, since every position after it
            // shifted.
            notifyItemRangeChanged(adPosition, placedAds.getTotalCount());
            dispatchAdUpdates(viewPositionTracker.currentVisibleRange());
        }

        @Override
        public void onItemRangeRemoved(final int positionStart, final int itemCount) {
            if (itemCount < 1) {
                return;
            }

            placedAds.setItemCount(wrappedAdapter.getItemCount());

            // Converted before removeInvalidAds, while the ads in front of the removed range are
            // still placed.
            final int adPosition = placedAds.toAdAwarePosition(positionStart);
            final int removedAdCount = placedAds.removeInvalidAds();

            // The removal count includes ads that stopped being valid after the wrapped items went
            // away.
            notifyItemRangeRemoved(adPosition, itemCount + removedAdCount);
            notifyItemRangeChanged(adPosition, placedAds.getTotalCount());
            dispatchAdUpdates(viewPositionTracker.currentVisibleRange());
        }

        @Override
        public void onItemRangeMoved(final int fromPosition, final int toPosition, final int itemCount) {
            dispatchAdUpdates(viewPositionTracker.currentVisibleRange());
            // Placements are dispatched before this early return, so even a no-op move refreshes
            // ad placement.
            if (fromPosition == toPosition) {
                return;
            }

            //notifyItemMoved supports only 1 item move.
            if (itemCount == 1) {
                notifyItemMoved(placedAds.toAdAwarePosition(fromPosition), placedAds.toAdAwarePosition(toPosition));
            } else {
                // Moves of several items are reported as a full refresh.
                notifyDataSetChanged();
            }

        }

        @Override
        public void onAdsAvailable() {
            dispatchAdUpdates(viewPositionTracker.currentVisibleRange());
        }

        @Override
        public void onVisibleRangeChanged(@NonNull final VisibleRange visibleRange) {
            dispatchAdUpdates(visibleRange);
        }

        /**
         * Posts the ad placement updates for the given visible range to the UI thread and
         * applies them to this adapter
         *
         * @param visibleRange the parameters used to run placements
         */
        private void dispatchAdUpdates(@Nullable final VisibleRange visibleRange) {
            // A null range means no visible positions are known yet, so placement waits for the
            // next range or data event.
            if (visibleRange == null) {
                return;
            }

            // Posting defers the notify calls past the current RecyclerView callback. RecyclerView
            // rejects adapter notifications while it computes a layout or scrolls.
            UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // Placements are computed when the runnable runs, against the item count at
                    // that moment. The range is the one captured at post time.
                    final List<AdapterUpdate> updates = placedAds.updatePlacements(visibleRange);
                    for (AdapterUpdate update : updates) {
                        update.apply(StreamAdRecyclerAdapter.this);
                    }
                }
            });
        }
    }
}
