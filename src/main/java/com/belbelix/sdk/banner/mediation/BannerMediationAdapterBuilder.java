package com.belbelix.sdk.banner.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;

/**
 * Builds the banner adapter of a client-side network module; created by class name.
 */
public interface BannerMediationAdapterBuilder {

    /**
     * The only error path is throwing InvalidConfigurationException for a config this network
     * cannot use. Load results go through the listener.
     */
    BannerMediationAdapter build(Activity activity, ViewGroup container, MediationConfig config,
            AdRequestData requestData, BannerMediationListener listener, MediationLogger logger)
            throws InvalidConfigurationException;
}
