/*
 * Chooses, from a VAST ad's media files, the playable one whose pixel area is closest to the
 * screen's area. The screen area is computed once in the constructor from the display metrics.
 * pickMediaFile sorts the given list by distance from that area and returns the first file the
 * matcher factory reports as playable, or null if none is.
 */
package com.belbelix.sdk.vast.domain;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Keep
public class MediaPicker implements MediaFiles.Picker {

    private final int deviceArea;
    @NonNull
    private final MediaFileMatcherFactory matcherFactory;

    public MediaPicker(@NonNull Context context) {
        this(context, new MediaFileMatcherFactory());
    }

    public MediaPicker(@NonNull Context context, @NonNull MediaFileMatcherFactory matcherFactory) {
        this.matcherFactory = matcherFactory;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width times height in pixels; for example, a 1080 by 1920 screen gives 2,073,600.
        deviceArea = metrics.widthPixels * metrics.heightPixels;
    }

    @Nullable
    @Override
    public MediaFile pickMediaFile(@NonNull List<MediaFile> mediaFiles) {
        // Sorts the caller's list in place, so the list must be mutable. The sort is stable, so
        // files equally far from the screen area keep their input order.
        Collections.sort(mediaFiles, new DeviceAreaComparator());
        for (MediaFile file : mediaFiles) {
            if (matcherFactory.isPlayable(file)) {
                return file;
            }
        }
        return null;
    }

    private class DeviceAreaComparator implements Comparator<MediaFile> {

        @Override
        public int compare(@NonNull MediaFile lhs, @NonNull MediaFile rhs) {
            int lhsArea = lhs.width * lhs.height;
            int rhsArea = rhs.width * rhs.height;
            int lhsDeviceAreaDifference = Math.abs(lhsArea - deviceArea);
            int rhsDeviceAreaDifference = Math.abs(rhsArea - deviceArea);

            if (lhsDeviceAreaDifference < rhsDeviceAreaDifference) {
                return -1;
            } else if (lhsDeviceAreaDifference > rhsDeviceAreaDifference) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
