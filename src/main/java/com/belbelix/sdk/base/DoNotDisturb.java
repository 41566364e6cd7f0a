/*
 * Holds the handshake's do-not-disturb flag, read from its "enabled" key or set directly through
 * the builder.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * The handshake's "DO_NOT_DISTURB" switch.
 */
public class DoNotDisturb {

    public final boolean enabled;

    private DoNotDisturb(boolean enabled) {
        this.enabled = enabled;
    }

    public static class Builder {

        private boolean enabled;

        public Builder() {
        }

        public Builder(@NonNull JSONObject json) {
            // False when "enabled" is missing or cannot be read as a boolean, so the switch
            // defaults to off.
            enabled = json.optBoolean("enabled");
        }

        @NonNull
        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        @NonNull
        public DoNotDisturb build() {
            return new DoNotDisturb(enabled);
        }
    }
}
