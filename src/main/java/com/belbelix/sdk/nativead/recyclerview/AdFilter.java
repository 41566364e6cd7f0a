package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.SparseArrayCompat;

import com.belbelix.sdk.nativead.MediatedNativeAd;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers that separate pooled ads that are on screen from those that are not.
 */
final class AdFilter {

    /**
     * Returns a read-only copy of the given ad pool without the ads that are placed within the
     * visible range. This method can safely be called repeatedly.
     *
     * @param recyclerViewActiveAds the ad pool registered with a {@link RecyclerView}, keyed by view position
     * @param pooledAds             the {@link StreamAdSource} ad pool, keyed by the registered view ad
     *                              instance
     * @param visibleRange          to filter ads, using the {@link RecyclerView} visible range
     * @return a map of all ads to shed
     */
    @NonNull
    static Map<MediatedNativeAd, Long> filterVisible(@NonNull Map<MediatedNativeAd, Long> pooledAds,
                                                     @NonNull SparseArrayCompat<MediatedNativeAd> recyclerViewActiveAds,
                                                     @NonNull VisibleRange visibleRange) {
        // Neither input is modified. Each call builds a new map, so repeated calls give the same
        // result for the same inputs.
        final Set<MediatedNativeAd> visibleAds = collectInRange(recyclerViewActiveAds, visibleRange);
        final HashMap<MediatedNativeAd, Long> adsToShed = withoutKeys(pooledAds, visibleAds);

        // Wrapped read-only, so callers cannot change the returned copy.
        return Collections.unmodifiableMap(adsToShed);
    }

    /**
     * Copies and filters the given source map, in order to remove any keys contained in the
     * second {@link Set}.
     *
     * @param source     the source map to copy from
     * @param filterKeys a set of keys to filter from the source map
     * @return the filtered map.
     */
    @NonNull
    static HashMap<MediatedNativeAd, Long> withoutKeys(@NonNull Map<MediatedNativeAd, Long> source,
                                                       @NonNull Set<MediatedNativeAd> filterKeys) {

        final HashMap<MediatedNativeAd, Long> newMap = new HashMap<>();
        for (Map.Entry<MediatedNativeAd, Long> entry : source.entrySet()) {
            // Ads are matched through the set's equals and hashCode lookup.
            if (!filterKeys.contains(entry.getKey())) {
                //copy
                newMap.put(entry.getKey(), entry.getValue());
            }
        }

        return newMap;
    }

    /**
     * Collects and returns a distinct set of ads, given by the actual visible range
     * and the actual registered ad items in the view.
     *
     * @param activeAds    a source of the actual view's ads
     * @param visibleRange the visible range to define a visible state
     * @return distinct set of ads
     */
    @NonNull
    @VisibleForTesting
    static Set<MediatedNativeAd> collectInRange(@NonNull SparseArrayCompat<MediatedNativeAd> activeAds,
                                                @NonNull VisibleRange visibleRange) {
        // Both ends are inclusive. For example, the range 3..7 includes ads placed at 3 and at 7.
        final int start = visibleRange.start;
        final int end = visibleRange.end;

        final Set<MediatedNativeAd> visibleAds = new HashSet<>();

        // Iteration order does not matter because results go into a set. An ad placed at several
        // visible positions is counted once.
        for (int i = activeAds.size() - 1; i >= 0; i--) {
            final int position = activeAds.keyAt(i);
            final MediatedNativeAd recyclerViewAd = activeAds.valueAt(i);

            //include the view edges
            if (recyclerViewAd != null && start <= position && position <= end) {
                // Null entries in the sparse array are skipped and never reach the set.
                visibleAds.add(recyclerViewAd);
            }
        }

        return visibleAds;
    }
}
