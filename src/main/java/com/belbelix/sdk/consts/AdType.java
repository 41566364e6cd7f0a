package com.belbelix.sdk.consts;

/**
 * Kind of ad unit; the name is what the server receives.
 */
public enum AdType {
    BANNER,
    INTERSTITIAL,
    VIDEO,
    NATIVE;

    /**
     * How long media cached for this kind of ad stays valid.
     */
    public long ttlMillis() {
        // 24 h × 60 × 60 × 1000 = 86,400,000 ms, the same for every type. The L suffix makes the
        // product long.
        return 24 * 60 * 60 * 1000L;
    }
}
