/*
 * Answers ad-position questions for the RecyclerView adapter by delegating to a
 * StreamAdPositioning taken lazily from AdUnitStorage. Until storage yields one, each call asks
 * storage again, isAdPosition answers false and nextAdPosition answers -1.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.nativead.StreamAdPositioning;

/**
 * Used to lookup positioning of Ads within a RecyclerView dataset
 */
class AdPositionLookup {

    @NonNull
    private final AdUnitStorage adUnitStorage;
    /**
     * Assigned only while null, so once a positioning is obtained it is kept and later changes in
     * storage are not picked up by this lookup.
     */
    @Nullable
    private StreamAdPositioning cachedPositioning;

    AdPositionLookup(
            @NonNull final AdUnitStorage adUnitStorage) {
        this.adUnitStorage = adUnitStorage;
    }

    boolean isAdPosition(
            final int position) {
        if (cachedPositioning == null) {
            cachedPositioning = adUnitStorage.getStreamAdPositioning();
        }

        return cachedPositioning != null && cachedPositioning.isAdPosition(position);
    }

    int nextAdPosition(
            final int fromAdjustedPosition,
            final int globalTotalCount) {
        if (cachedPositioning == null) {
            cachedPositioning = adUnitStorage.getStreamAdPositioning();
        }

        if (cachedPositioning == null) {
            return -1;
        }

        final int nextPosition =
                cachedPositioning.nextAdPosition(fromAdjustedPosition, globalTotalCount);

        if (nextPosition == -1) {
            return -1;
        }

        return nextPosition;
    }
}
