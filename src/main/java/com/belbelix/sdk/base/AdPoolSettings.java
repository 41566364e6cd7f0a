/*
 * Holds a JSONObject, built through a Builder that passes on the very reference it was given, so
 * later changes to that object show through json.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * The handshake's "AD_POOL" settings, kept as sent.
 */
public class AdPoolSettings {

    @NonNull
    public final JSONObject json;

    private AdPoolSettings(@NonNull JSONObject json) {
        this.json = json;
    }

    public static class Builder {

        @NonNull
        private final JSONObject json;

        public Builder(@NonNull JSONObject json) {
            this.json = json;
        }

        @NonNull
        public AdPoolSettings build() {
            return new AdPoolSettings(json);
        }
    }
}
