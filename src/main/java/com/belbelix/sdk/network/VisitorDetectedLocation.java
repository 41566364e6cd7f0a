package com.belbelix.sdk.network;

import android.support.annotation.Nullable;

/**
 * The device's last known coordinates; null where unknown.
 */
public class VisitorDetectedLocation {

    @Nullable
    public final Double lat;
    @Nullable
    public final Double lon;

    /**
     * Each coordinate may be null independently of the other.
     */
    public VisitorDetectedLocation(@Nullable Double lat, @Nullable Double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
