/*
 * Times the CDN fetch with the elapsed-real-time clock, which counts through deep sleep and
 * ignores wall-clock changes. The Builder must see startCdnMeasure before stopCdnMeasure;
 * otherwise cdnMillis stays null.
 */
package com.belbelix.sdk.mediation;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Time spent fetching an ad's media from the CDN.
 */
public class Latency {

    @Nullable
    public final Long cdnMillis;

    private Latency(@Nullable Long cdnMillis) {
        this.cdnMillis = cdnMillis;
    }

    public static class Builder {

        /**
         * -1 marks "never started", so a stop without a start leaves cdnMillis null instead of
         * recording a bogus span.
         */
        private long cdnStart = -1;
        @Nullable
        private Long cdnMillis;

        public void startCdnMeasure() {
            cdnStart = SystemClock.elapsedRealtime();
        }

        public void stopCdnMeasure() {
            if (cdnStart >= 0) {
                cdnMillis = SystemClock.elapsedRealtime() - cdnStart;
            }
        }

        @NonNull
        public Latency build() {
            return new Latency(cdnMillis);
        }
    }
}
