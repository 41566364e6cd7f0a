package com.belbelix.sdk.interstitial.mediation;

import android.app.Activity;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;

/**
 * Builds the interstitial adapter of a client-side network module; created by class name.
 */
public interface InterstitialMediationAdapterBuilder {

    /**
     * Implementations are created by class name through MediationConfig, so they need a public
     * no-arg constructor. Throw when the config or request does not fit.
     */
    InterstitialMediationAdapter build(Activity activity, MediationConfig config,
            AdRequestData requestData, InterstitialMediationListener listener, MediationLogger logger)
            throws InvalidConfigurationException;
}
