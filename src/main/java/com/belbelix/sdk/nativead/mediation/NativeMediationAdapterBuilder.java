/*
 * The single build method turns a network's mediation config and request data into a native
 * adapter, handing it the mute flag, listener, logger and optional native ad config. A
 * configuration that cannot be used is reported by throwing InvalidConfigurationException.
 */
package com.belbelix.sdk.nativead.mediation;

import android.content.Context;
import android.support.annotation.Nullable;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.nativead.NativeAdConfig;

/**
 * Builds the native adapter of a client-side network module; created by class name.
 */
public interface NativeMediationAdapterBuilder {

    NativeMediationAdapter build(Context context, String adapterName, MediationConfig config,
            AdRequestData requestData, boolean adShouldMute, NativeMediationListener listener,
            MediationLogger logger, @Nullable NativeAdConfig nativeAdConfig) throws InvalidConfigurationException;
}
