package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * The handshake that every OK or EMPTY reply carries; its key goes back with later requests.
 */
public class Handshake {

    @Nullable
    private final String key;

    private Handshake(@Nullable String key) {
        this.key = key;
    }

    @Nullable
    public String getKey() {
        return key;
    }

    public static class Builder {

        @Nullable
        private final String key;

        public Builder(@NonNull JSONObject json) {
            // A missing key stays null, and AdUnitStorage.getHandshakeKey then returns null as
            // well.
            key = json.optString("key", null);
        }

        @NonNull
        public Handshake build() {
            return new Handshake(key);
        }
    }
}
