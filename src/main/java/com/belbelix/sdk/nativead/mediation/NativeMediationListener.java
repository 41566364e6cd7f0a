package com.belbelix.sdk.nativead.mediation;

import com.belbelix.sdk.mediation.MediationListener;

/**
 * What a native adapter reports; a native video also reports that it played to the end.
 */
public interface NativeMediationListener extends MediationListener {

    /**
     * MediatedNativeAd moves this to its UI handler and reports it once per command.
     */
    void onVideoComplete();
}
