package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.nativead.MediatedNativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An Ad eviction policy that
 * determines the Ads that should be evicted from a cache
 * based on a static limit and the timestamps of insertion
 *
 */
final class AdEvictionPolicy {

    /**
     * Maximum number of cached Ads: one per 6 MB of the maximum heap size,
     * but no fewer than 5 and no more than 50.
     */
    private static final int maxCachedAds = (int) Math.min(
            50,
            Math.max(5, Math.round(Runtime.getRuntime().maxMemory() / (1048576.0d * 6))));

    /**
     * Orders entries by placement time, oldest first. Values are unboxed for the comparison, so
     * every entry must carry a non-null timestamp.
     */
    @NonNull
    private static final Comparator<Map.Entry<MediatedNativeAd, Long>> ageComparator =
            new Comparator<Map.Entry<MediatedNativeAd, Long>>() {
                @Override
                public int compare(final Map.Entry<MediatedNativeAd, Long> lhs,
                                   final Map.Entry<MediatedNativeAd, Long> rhs) {
                    if (lhs.getValue() < rhs.getValue()) {
                        return -1;
                    } else if (lhs.getValue() > rhs.getValue()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            };

    /**
     * Get a list of ads to be evicted according
     * to this policy
     *
     * @param timestamps The Ads and their placement time as a fixed snapshot (this map is not modified)
     * @return A set of ads to be evicted
     */
    @NonNull
    static Set<MediatedNativeAd> selectAdsToEvict(
            @NonNull final Map<MediatedNativeAd, Long> timestamps) {

        // Nothing is evicted while the snapshot holds at most maxCachedAds ads. With 12 ads and a
        // limit of 10, this value is 2.
        final int adsToEvict = timestamps.size() - maxCachedAds;
        if (adsToEvict <= 0) {
            return Collections.emptySet();
        }

        final List<Map.Entry<MediatedNativeAd, Long>> sortedByAge = sortByTimestamp(timestamps);
        final Set<MediatedNativeAd> ads = new LinkedHashSet<>();

        do {
            final Map.Entry<MediatedNativeAd, Long> ad = sortedByAge.remove(0);
            ads.add(ad.getKey());
        } while (ads.size() < adsToEvict);

        // The LinkedHashSet keeps the oldest-first order in which ads were picked. The returned
        // set cannot be modified.
        return Collections.unmodifiableSet(ads);
    }

    @NonNull
    static List<Map.Entry<MediatedNativeAd, Long>> sortByTimestamp(
            @NonNull final Map<MediatedNativeAd, Long> timestamps) {

        // Entries are copied into snapshots, so the returned list no longer depends on the map. It
        // is a mutable ArrayList that callers may consume. Collections.sort is stable, so equal
        // timestamps keep the map's iteration order.
        final List<Map.Entry<MediatedNativeAd, Long>> entries = new ArrayList<>(timestamps.size());
        for (final Map.Entry<MediatedNativeAd, Long> entry : timestamps.entrySet()) {
            entries.add(new TimestampedEntry(entry));
        }

        Collections.sort(entries, ageComparator);
        return entries;
    }

    /**
     * An immutable snapshot of a Map entry
     */
    private static class TimestampedEntry implements Map.Entry<MediatedNativeAd, Long> {

        @Nullable
        private final MediatedNativeAd key;
        @Nullable
        private final Long timestamp;

        private TimestampedEntry(
                @NonNull final Map.Entry<MediatedNativeAd, Long> entry) {

            key = entry.getKey();
            timestamp = entry.getValue();
        }

        @Override
        @Nullable
        public final MediatedNativeAd getKey() {
            return key;
        }

        @Override
        @Nullable
        public final Long getValue() {
            return timestamp;
        }

        /**
         * Snapshots are read-only, so writing a timestamp back is refused.
         */
        @Override
        public final Long setValue(
                @Nullable final Long object) {

            throw new UnsupportedOperationException();
        }
    }
}
