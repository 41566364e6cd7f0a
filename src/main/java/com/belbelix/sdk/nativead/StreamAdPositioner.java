package com.belbelix.sdk.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Printer;

import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;

import java.util.Map;
import java.util.TreeMap;

/**
 * Places the stream source's ads in the ad slots of a ListView, as far as the rows shown so far
 * reach. Slots are filled in order, so an ad never lands before an ad already placed; positions
 * named "adjusted" count the ads, "original" ones are the wrapped adapter's.
 */
public class StreamAdPositioner implements StreamAdSource.AdsAvailableListener {

    @NonNull
    private final StreamAdSource source;
    @Nullable
    private final StreamNativeAdCallback callback;
    /**
     * Placed ads by adjusted row, in row order.
     */
    @NonNull
    private final TreeMap<Integer, MediatedNativeAd> placedAds = new TreeMap<>();
    @Nullable
    private StreamAdPositioning positioning;
    @Nullable
    private ChangeListener listener;
    private int originalCount;
    /**
     * Only grows: the furthest end ever shown, so scrolling back never takes placed ads away.
     */
    private int visibleEnd;

    public StreamAdPositioner(@NonNull StreamAdSource source, @Nullable StreamNativeAdCallback callback,
            boolean dynamicTemplate, @Nullable NativeAdConfig config) {
        this.source = source;
        this.callback = callback;
        // Template and config reach the source before start loads anything.
        source.setDynamicTemplate(dynamicTemplate);
        source.setNativeAdConfig(config);
    }

    public void setListener(@Nullable ChangeListener listener) {
        this.listener = listener;
    }

    public void setPositioning(@Nullable StreamAdPositioning positioning) {
        this.positioning = positioning;
    }

    public void setAdPoolSettings(@Nullable InFeedAdPoolSettings settings) {
        if (settings != null) {
            // Null settings leave the source's current settings in place.
            source.setSettings(settings.adUnitTtlMillis, settings.capacity);
        }
    }

    /**
     * Starts the source; this positioner hears when it has ads.
     */
    public void start() {
        source.loadAd(callback, this);
    }

    public void destroy() {
        for (MediatedNativeAd ad : placedAds.values()) {
            ad.onActivityDestroyed();
        }
        placedAds.clear();
    }

    /**
     * Ads beyond the end of the shorter list are dropped.
     */
    public void setOriginalCount(int originalCount) {
        this.originalCount = originalCount;
        // Drops ads from the last row down while the last one lies past the adjusted count; each
        // drop lowers that count by one. Example: ads at 2 and 6 with 3 original rows give count
        // 5, so row 6 goes; count 4 then keeps row 2.
        while (!placedAds.isEmpty() && placedAds.lastKey() >= getAdjustedCount()) {
            placedAds.pollLastEntry().getValue().onActivityDestroyed();
        }
    }

    public int getAdjustedCount() {
        return originalCount + placedAds.size();
    }

    public int getOriginalPosition(int adjustedPosition) {
        // Subtracts the ads placed before the row. Example: with ads at 2 and 5, row 7 is original
        // row 5.
        return adjustedPosition - placedAds.headMap(adjustedPosition).size();
    }

    public boolean isPlacedPosition(int position) {
        return placedAds.containsKey(position);
    }

    @Nullable
    public MediatedNativeAd getAd(int adjustedPosition) {
        return placedAds.get(adjustedPosition);
    }

    /**
     * The rows shown, end exclusive; fills the slots up to the end. A start past the end means no
     * row is shown.
     */
    public void setVisibleRange(int first, int endExclusive) {
        // Keeps the largest end seen, so a smaller range never shrinks the area ads may fill.
        visibleEnd = Math.max(visibleEnd, endExclusive);
        placeAds();
    }

    @Override
    public void onAdsAvailable() {
        placeAds();
    }

    private void placeAds() {
        if (positioning == null) {
            return;
        }
        boolean changed = false;
        // Row 0 is checked on its own because nextAdPosition only returns slots after its start.
        // The bound of adjusted count plus one allows a slot just after the last row and is
        // recomputed as each placed ad raises the count.
        int slot = positioning.isAdPosition(0) ? 0 : positioning.nextAdPosition(0, getAdjustedCount() + 1);
        while (slot != -1 && slot < visibleEnd) {
            if (!placedAds.containsKey(slot)) {
                final MediatedNativeAd ad = source.dequeueAd();
                // Stops at the first slot the source cannot fill, so later slots stay empty and
                // slots fill in order.
                if (ad == null) {
                    break;
                }
                placedAds.put(slot, ad);
                changed = true;
            }
            slot = positioning.nextAdPosition(slot, getAdjustedCount() + 1);
        }
        // At most one onChanged per pass, and only when an ad was placed.
        if (changed && listener != null) {
            listener.onChanged();
        }
    }

    public void dump(@NonNull Printer printer, @NonNull String prefix) {
        printer.println(prefix + "StreamAdPositioner (originalCount:" + originalCount + ", visibleEnd:" + visibleEnd + ")");
        for (Map.Entry<Integer, MediatedNativeAd> placed : placedAds.entrySet()) {
            printer.println(prefix + "  row " + placed.getKey() + ":");
            placed.getValue().dump(printer, prefix + "    ");
        }
    }

    public interface ChangeListener {
        void onChanged();
    }
}
