/*
 * Parses the in-feed pool part of a handshake and keeps absent values as null, so a reader can
 * tell a value that was not sent from zero; the ttl is turned from seconds into milliseconds and
 * each capacity field is read on its own.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * The handshake's "AD_POOL_IN_FEED" settings:
 * {"ttl": seconds, "capacity": {"min": n, "max": n, "maxVideo": n}}, every part optional.
 */
public class InFeedAdPoolSettings {

    @Nullable
    public final Long adUnitTtlMillis;
    @Nullable
    public final InFeedCapacity capacity;

    private InFeedAdPoolSettings(@Nullable Long adUnitTtlMillis, @Nullable InFeedCapacity capacity) {
        this.adUnitTtlMillis = adUnitTtlMillis;
        this.capacity = capacity;
    }

    public static class Builder {

        @NonNull
        private final JSONObject json;

        public Builder(@NonNull JSONObject json) {
            this.json = json;
        }

        @NonNull
        public InFeedAdPoolSettings build() {
            // has() decides presence, so {"ttl": 0} gives 0 ms while a missing ttl gives null;
            // {"ttl": 300} gives 300000.
            final Long ttl = json.has("ttl") ? json.optLong("ttl") * 1000 : null;
            final JSONObject capacity = json.optJSONObject("capacity");
            return new InFeedAdPoolSettings(ttl, capacity == null ? null
                    : new InFeedCapacity(optInt(capacity, "min"), optInt(capacity, "max"), optInt(capacity, "maxVideo")));
        }

        @Nullable
        private static Integer optInt(@NonNull JSONObject json, @NonNull String key) {
            // Boxed so a missing key is null rather than 0; a value that cannot be read as a
            // number gives 0.
            return json.has(key) ? json.optInt(key) : null;
        }
    }
}
