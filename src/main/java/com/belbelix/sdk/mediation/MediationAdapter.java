package com.belbelix.sdk.mediation;

/**
 * An ad network's adapter, as BaseAd drives it.
 */
public interface MediationAdapter {

    /**
     * The result arrives through the adapter's listener, not as a return value.
     */
    void loadAd();

    /**
     * Stops a running load and reports it failed once.
     */
    void interruptLoadAd();

    /**
     * Tears the adapter down silently.
     */
    void invalidateAd();

    void onActivityResumed();

    void onActivityPaused();

    void onActivityDestroyed();
}
