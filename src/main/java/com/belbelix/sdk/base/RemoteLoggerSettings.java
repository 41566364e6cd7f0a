/*
 * Wraps the handshake's remote-logger JSON without parsing it, leaving its reader to pick the keys
 * it needs.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * The handshake's "REMOTE_LOGGER" settings, kept as sent.
 */
public class RemoteLoggerSettings {

    @NonNull
    public final JSONObject json;

    private RemoteLoggerSettings(@NonNull JSONObject json) {
        this.json = json;
    }

    public static class Builder {

        @NonNull
        private final JSONObject json;

        public Builder(@NonNull JSONObject json) {
            this.json = json;
        }

        @NonNull
        public RemoteLoggerSettings build() {
            // Keeps the very object the builder was given; later changes to it show through.
            return new RemoteLoggerSettings(json);
        }
    }
}
