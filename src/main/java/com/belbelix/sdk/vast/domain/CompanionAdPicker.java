package com.belbelix.sdk.vast.domain;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import java.util.Collection;

/**
 * Chooses the companion with a resource whose pixel area is closest to the screen's area, as
 * MediaPicker does for media files; of equal ones the first wins.
 */
public class CompanionAdPicker implements Companion.Picker {

    private final long deviceArea;

    public CompanionAdPicker(@NonNull Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Cast to long before multiplying so that the product cannot overflow int. For example,
        // 1080 × 1920 = 2,073,600.
        deviceArea = (long) metrics.widthPixels * metrics.heightPixels;
    }

    @Nullable
    @Override
    public Companion pick(@NonNull Collection<Companion> items) {
        Companion picked = null;
        long pickedDifference = Long.MAX_VALUE;
        for (Companion companion : items) {
            // For example, a 300×250 companion on that screen differs by 2,073,600 − 75,000 =
            // 1,998,600.
            final long difference = Math.abs((long) companion.width * companion.height - deviceArea);
            // Strict less-than keeps the first of equally close companions. Companions without a
            // resource URL never win, so if none has one the result is null.
            if (companion.getResourceUrl() != null && difference < pickedDifference) {
                picked = companion;
                pickedDifference = difference;
            }
        }
        return picked;
    }
}
