/*
 * Inclusive span of adapter positions, with both ends at -1 when built with no arguments.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.VisibleForTesting;

final class VisibleRange {

    @VisibleForTesting
    int start = -1;
    @VisibleForTesting
    int end = -1;

    VisibleRange() {

    }

    VisibleRange(
            final int start,
            final int end) {

        // The constructor clamps both ends: (-3, -1) becomes 0 to 0, and (5, 2) becomes 5 to 5.
        this.start = Math.max(start, 0);
        this.end = Math.max(end, this.start);
    }

    @Override
    public String toString() {
        return "VisibleRange{"
                + "start=" + start
                + ", end=" + end + '}';
    }
}
