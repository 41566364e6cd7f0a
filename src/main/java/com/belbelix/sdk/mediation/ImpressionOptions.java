/*
 * Turns the handshake JSON into visibility options with a minimum visible percent. A missing or
 * non-numeric "percent" gives 50. The value is not range-checked; StandaloneVisibilityChecker
 * treats anything below 1 as 1.
 */
package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * The handshake's "IMPRESSION_CHECKING" settings: {"percent": n}, 50 when not sent.
 */
public class ImpressionOptions extends VisibilityOptions {

    private ImpressionOptions(int minVisiblePercent) {
        super(minVisiblePercent);
    }

    public static class Builder {

        private final int percent;

        public Builder(@NonNull JSONObject json) {
            percent = json.optInt("percent", 50);
        }

        @NonNull
        public ImpressionOptions build() {
            return new ImpressionOptions(percent);
        }
    }
}
