package com.belbelix.sdk.mediation;

import android.support.annotation.Nullable;

/**
 * Has a measured latency.
 */
public interface Latent {

    /**
     * Null until a latency has been measured.
     */
    @Nullable
    Latency getLatency();
}
