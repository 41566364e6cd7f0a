package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;

import com.belbelix.sdk.nativead.MediatedNativeAd;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Used to group transformations on MediatedNativeAd sets
 */
final class AdSetUtils {

    /**
     * @param all       The set of all Ads in-memory
     * @param positions Ad placement positions
     * @return A fixed set of unplaced Ads
     */
    @NonNull
    static Set<MediatedNativeAd> findUnplacedAds(
            @NonNull final Set<MediatedNativeAd> all,
            @NonNull final SparseArrayCompat<MediatedNativeAd> positions) {

        // This is a separate copy, so callers can remove from the source map while iterating the
        // result, as removeAds does with adPlacementTimes.
        final Set<MediatedNativeAd> unplaced = new HashSet<>();
        for (final MediatedNativeAd ad : all) {
            // indexOfValue compares with == and scans linearly, so an ad counts as placed only if
            // that same instance is stored.
            if (positions.indexOfValue(ad) == -1) {
                unplaced.add(ad);
            }
        }

        return Collections.unmodifiableSet(unplaced);
    }
}
