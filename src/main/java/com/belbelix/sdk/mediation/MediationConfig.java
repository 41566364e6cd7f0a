package com.belbelix.sdk.mediation;

/**
 * Configuration of a client-side ad network module, created by class name.
 */
public interface MediationConfig {

    boolean available();

    /**
     * The key under which MediationAdapterRegistry stores it.
     */
    String name();

    String getBannerAdapterBuilder();

    String getInterstitialAdapterBuilder();

    String getVideoAdapterBuilder();

    String getNativeAdapterBuilder();
}
