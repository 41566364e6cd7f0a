/*
 * The contract for making a video adapter from the mediation inputs.
 */
package com.belbelix.sdk.video.mediation;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;

/**
 * Builds the video adapter of a client-side network module; created by class name.
 */
public interface VideoMediationAdapterBuilder {

    /**
     * Takes the activity, network config, request data and close-button choice, and returns an
     * adapter that reports through the given listener and logger; a config it cannot use is thrown
     * as InvalidConfigurationException.
     */
    @NonNull
    VideoMediationAdapter build(Activity activity, MediationConfig config, AdRequestData requestData,
            boolean closeButtonEnabled, VideoMediationListener listener, MediationLogger logger)
            throws InvalidConfigurationException;
}
