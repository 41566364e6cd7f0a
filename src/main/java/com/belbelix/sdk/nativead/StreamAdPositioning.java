package com.belbelix.sdk.nativead;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * Which rows of a feed, ads counted, are ad slots: the handshake's "IN_FEED" settings
 * {"first": position, "interval": rows from one slot to the next}. An interval of 0 or less
 * gives only the first slot.
 */
public class StreamAdPositioning {

    private final int first;
    private final int interval;

    private StreamAdPositioning(int first, int interval) {
        this.first = first;
        this.interval = interval;
    }

    public boolean isAdPosition(int position) {
        if (position < first) {
            return false;
        }
        // Example: first 2 and interval 5 give slots 2, 7, 12 and so on.
        return position == first || interval > 0 && (position - first) % interval == 0;
    }

    /**
     * The first slot after the position and before the count, or -1.
     */
    public int nextAdPosition(int fromPosition, int totalCount) {
        int next;
        if (fromPosition < first) {
            next = first;
        } else if (interval > 0) {
            // The next slot strictly after fromPosition. Example: with first 2 and interval 5,
            // both 7 and 8 give 12.
            next = first + ((fromPosition - first) / interval + 1) * interval;
        } else {
            // At or past the first slot with no interval, there are no further slots.
            return -1;
        }
        return next < totalCount ? next : -1;
    }

    public static class Builder {

        private final int first;
        private final int interval;

        public Builder(@NonNull JSONObject json) {
            // A negative first is raised to 0; missing keys give 0.
            first = Math.max(0, json.optInt("first", 0));
            interval = json.optInt("interval", 0);
        }

        @NonNull
        public StreamAdPositioning build() {
            return new StreamAdPositioning(first, interval);
        }
    }
}
