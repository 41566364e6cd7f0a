package com.belbelix.sdk.nativead.recyclerview;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.SparseArrayCompat;
import android.util.Printer;

import com.belbelix.sdk.nativead.MediatedNativeAd;
import com.belbelix.sdk.nativead.NativeAd;
import com.belbelix.sdk.nativead.StreamAdSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Tracks ad placement in relation to various dataset offsets
 */
class AdPlacementTracker {

    /**
     * Item count of the ad-less dataset. It is zero until setItemCount is called.
     */
    private int itemCount;

    /**
     * Answers which positions require placement of ads.
     */
    @NonNull
    private final AdPositionLookup positioning;

    /**
     * Source of ads to be placed
     */
    @NonNull
    private final StreamAdSource adSource;

    /**
     * Placed ad location in relation to ad-less dataset
     * <p>
     * Those offsets should be applied to dataset indices
     * in order to provide a row to be displayed
     */
    @NonNull
    private final SparseArrayCompat<MediatedNativeAd> placedAds;

    /**
     * Ads taken from the AdSource and the times they were placed
     * <p>
     * Used as input for finding unplaced ads and for the eviction policy
     */
    @NonNull
    private final HashMap<MediatedNativeAd, Long> adPlacementTimes;

    AdPlacementTracker(
            @NonNull final StreamAdSource adSource,
            @NonNull final AdPositionLookup positioning) {
        this(adSource, positioning, new SparseArrayCompat<MediatedNativeAd>(), new HashMap<MediatedNativeAd, Long>());
    }

    @VisibleForTesting
    AdPlacementTracker(
            @NonNull final StreamAdSource adSource,
            @NonNull final AdPositionLookup positioning,
            @NonNull final SparseArrayCompat<MediatedNativeAd> placedAds,
            @NonNull final HashMap<MediatedNativeAd, Long> adPlacementTimes) {

        this.adSource = adSource;
        this.positioning = positioning;
        this.placedAds = placedAds;
        this.adPlacementTimes = adPlacementTimes;
    }

    /**
     * Destroys all placed ads and forgets their placement times
     */
    void destroyAllAds() {
        // Ads are destroyed before the collections are cleared, because clearing drops the only
        // references held here. Null entries are skipped.
        for (int i = placedAds.size() - 1; i >= 0; i--) {
            final NativeAd ad = placedAds.valueAt(i);
            if (ad != null) {
                ad.destroy();
            }
        }

        placedAds.clear();
        adPlacementTimes.clear();
    }

    /**
     * @param itemCount The current number of items
     */
    void setItemCount(
            final int itemCount) {

        this.itemCount = itemCount;
    }

    /**
     * @return Number of items in dataset, adjusted to ads
     */
    int getTotalCount() {
        // For example, 20 items with 3 placed ads gives 23 rows.
        return this.itemCount + placedAds.size();
    }

    /**
     * Imperative limitation: position should be non-negative
     *
     * @param adAwarePosition position in ads dataset
     * @return adjusted dataset position
     */
    int toAdjustedPosition(
            final int adAwarePosition) {

        // Subtracts the ads placed at earlier ad-aware positions. With ads at 2 and 5, position 7
        // maps to 5. The clamp returns 0 when itemCount is 0.
        final int position = adAwarePosition - countAdsBefore(adAwarePosition);
        // clamp to the dataset bounds
        return Math.max(0, Math.min(this.itemCount - 1, position));
    }

    /**
     * @param position position to be tested
     * @return whether an ad is placed in this position
     */
    boolean isAdPosition(
            final int position) {

        // Keys of placedAds are ad-aware row positions.
        return placedAds.indexOfKey(position) >= 0;
    }

    /**
     * @param position dataset position to be tested for Ad placement
     * @return the Ad placed in a certain position, null if no Ad is placed in this position
     */
    @Nullable
    MediatedNativeAd getAdAt(
            final int position) {

        return placedAds.get(position);
    }

    /**
     * Imperative limitation: position should be non-negative
     *
     * @param adjustedPosition position in ad-row dataset
     * @return ad-aware dataset position
     */
    int toAdAwarePosition(
            final int adjustedPosition) {

        // Each ad at or before the row reached so far pushes it one further: with ads at rows 3
        // and 10, position 9 is row 11.
        int position = adjustedPosition;
        for (int i = 0; i < placedAds.size() && placedAds.keyAt(i) <= position; i++) {
            position++;
        }
        return position;
    }

    /**
     * @param position dataset position (zero-based)
     * @return number of preceding ads
     */
    private int countAdsBefore(
            final int position) {

        // Linear scan over every position below the given one, so the cost grows with the
        // position, not with the number of ads.
        int sum = 0;
        for (int i = 0; i < position; i++) {
            if (isAdPosition(i)) {
                sum++;
            }
        }

        return sum;
    }

    /**
     * Drops placements that the positioning no longer marks as ad slots, or that sit at or beyond
     * the last row. Iterates backwards so removals don't shift unvisited indices, and
     * getTotalCount shrinks with each removal. Removed ads are not destroyed and keep their
     * placement time. Returns how many were removed, or 0 when none are placed.
     */
    int removeInvalidAds() {
        final int previousNumberOfAds = placedAds.size();
        if (previousNumberOfAds == 0) {
            return 0;
        }

        for (int i = previousNumberOfAds - 1; i >= 0; i--) {
            final int position = placedAds.keyAt(i);
            if (!positioning.isAdPosition(position)
                    || position >= getTotalCount() - 1) {

                placedAds.remove(position);
            }
        }

        return previousNumberOfAds - placedAds.size();
    }

    /**
     * @param range of positions on the ad-inclusive dataset that need to be checked
     *              for potential placement
     * @return A list of instructions that indicate how to handle the UI
     */
    @NonNull
    List<AdapterUpdate> updatePlacements(
            @NonNull final VisibleRange range) {

        // Order matters: new ads are inserted first, then ads no longer placed are forgotten, and
        // only then are eviction candidates chosen from what AdFilter.filterVisible returns.
        final List<AdapterUpdate> updates = new ArrayList<>();

        updates.addAll(insertAdsInRange(range));
        updates.addAll(removeAds(AdSetUtils.findUnplacedAds(adPlacementTimes.keySet(), placedAds)));

        final Set<MediatedNativeAd> evictedAds = AdEvictionPolicy.selectAdsToEvict(
                AdFilter.filterVisible(adPlacementTimes, placedAds, range));

        updates.addAll(removeAds(evictedAds));
        return updates;
    }

    @NonNull
    @VisibleForTesting
    List<AdapterUpdate> insertAdsInRange(
            @NonNull final VisibleRange range) {

        final List<AdapterUpdate> updates = new ArrayList<>();

        // Jumps from one ad slot to the next instead of visiting every row. The next slot depends
        // on the current total count, which grows as ads are inserted.
        for (int i = range.start, len = range.end; i <= len; i = positioning.nextAdPosition(i, getTotalCount())) {
            // we've passed end of output
            if (i == -1) {
                break;
            }

            final boolean isAdPosition = positioning.isAdPosition(i);
            final boolean positionExists = placedAds.get(i) != null;

            // The position is no longer an ad slot, so the placement is dropped without an adapter
            // update and the ad is not destroyed.
            if (!isAdPosition && positionExists) {
                // remove row
                placedAds.remove(i);
            } else if (isAdPosition && !positionExists) {
                // add row at position
                final MediatedNativeAd adToBePlaced = adSource.dequeueAd();
                // An empty source leaves the slot unfilled and produces no update. The slot is
                // tried again on the next pass.
                if (adToBePlaced != null) {
                    placedAds.append(i, adToBePlaced);
                    // elapsedRealtime is monotonic and unaffected by wall-clock changes, so ages
                    // stay comparable for eviction.
                    adPlacementTimes.put(adToBePlaced, SystemClock.elapsedRealtime());
                    updates.add(new AdapterUpdate.InsertUpdate(i));

                    // recalculate end of range since an extra row is now available
                    len += 1;
                }
            }
        }

        return updates;
    }

    @NonNull
    @VisibleForTesting
    List<AdapterUpdate> removeAds(
            @NonNull final Set<MediatedNativeAd> evictedAds) {

        // There is nothing to remove when either side is empty.
        if (placedAds.size() == 0 || evictedAds.isEmpty()) {
            return Collections.emptyList();
        }

        final List<AdapterUpdate> updates = new ArrayList<>();
        // traverse the array in reverse order so that removals
        // don't shift the entries still to be visited
        for (final MediatedNativeAd evictedAd : evictedAds) {
            for (int i = placedAds.size() - 1; i >= 0; i--) {
                final int position = placedAds.keyAt(i);
                final MediatedNativeAd placedAd = placedAds.valueAt(i);

                // Null placements are purged along the way.
                if (placedAd == null) {
                    placedAds.remove(position);
                } else if (placedAd.id.equals(evictedAd.id)) {
                    // Unbind ads
                    evictedAd.onActivityDestroyed();

                    // remove row
                    placedAds.remove(position);
                    updates.add(new AdapterUpdate.RemoveUpdate(position));
                }
            }

            // forget timestamp
            adPlacementTimes.remove(evictedAd);
        }

        return updates;
    }

    void dump(
            @NonNull final Printer printer,
            @NonNull final String prefix) {

        printer.println(prefix + "StreamAdPositions (count:" + itemCount + ")"
                + " {" + Integer.toHexString(System.identityHashCode(this)) + "}");
        printer.println(prefix + "  placedPositions (count:" + placedAds.size() + "):");
        if (placedAds.size() > 0) {
            for (int i = 0; i < placedAds.size(); i++) {
                final MediatedNativeAd mediatedNativeAd = placedAds.valueAt(i);
                if (mediatedNativeAd != null) {
                    printer.println(prefix + "    " + placedAds.keyAt(i));
                    mediatedNativeAd.dump(printer, "    " + prefix);
                }
            }
        }
    }
}
