/*
 * Keeps one shared record per ad type and ad unit id of the last handshake reply, and answers the
 * questions later requests ask of it: the handshake key, the get-ad endpoint, the impression
 * options and the stream positioning. getInstance hands out the same object for the same pair, so
 * a handshake stored through one ad is seen by every other ad of that unit. Each getter reads the
 * volatile reply once into a local, so a reply swapped in by another thread mid-call cannot mix
 * fields of two replies.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.nativead.StreamAdPositioning;
import com.belbelix.sdk.network.parsers.HandshakeResponse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The last handshake of one ad unit: its key, the get-ad endpoint and the settings.
 */
public class AdUnitStorage {

    /**
     * Keyed by type and id: the BANNER unit "abc" is stored under "BANNER:abc", so one id used for
     * two ad types gets two separate stores.
     */
    private static final Map<String, AdUnitStorage> INSTANCES = new HashMap<>();

    /**
     * Built from an empty JSON object and returned whenever no handshake settings carry options,
     * so getImpressionOptions never returns null.
     */
    @NonNull
    private static final ImpressionOptions DEFAULT_IMPRESSION_OPTIONS =
            new ImpressionOptions.Builder(new JSONObject()).build();

    @Nullable
    private volatile HandshakeResponse handshakeResponse;

    @NonNull
    public static AdUnitStorage getInstance(@NonNull String adUnitId, @NonNull AdType adType) {
        // Lookup and insert happen under one lock, so two threads asking for the same unit cannot
        // each create their own store.
        synchronized (INSTANCES) {
            final String key = adType + ":" + adUnitId;
            AdUnitStorage storage = INSTANCES.get(key);
            if (storage == null) {
                storage = new AdUnitStorage();
                INSTANCES.put(key, storage);
            }
            return storage;
        }
    }

    public void setHandshakeResponse(@NonNull HandshakeResponse response) {
        handshakeResponse = response;
    }

    /**
     * True once a handshake gave an endpoint to ask for ads.
     */
    public boolean hasHandshake() {
        // An empty endpoint counts as absent, the same as null.
        return !TextUtils.isEmpty(getEndpoint());
    }

    @Nullable
    public String getHandshakeKey() {
        final HandshakeResponse response = handshakeResponse;
        return response == null || response.getHandshake() == null ? null : response.getHandshake().getKey();
    }

    @Nullable
    public String getEndpoint() {
        final HandshakeResponse response = handshakeResponse;
        return response == null ? null : response.getEndpoint();
    }

    @NonNull
    public ImpressionOptions getImpressionOptions() {
        final HandshakeResponse response = handshakeResponse;
        return response == null || response.settings == null || response.settings.impressionOptions == null
                ? DEFAULT_IMPRESSION_OPTIONS : response.settings.impressionOptions;
    }

    @Nullable
    public StreamAdPositioning getStreamAdPositioning() {
        final HandshakeResponse response = handshakeResponse;
        return response == null ? null : response.getStreamAdPositioning();
    }
}
