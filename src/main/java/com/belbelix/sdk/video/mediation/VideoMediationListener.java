package com.belbelix.sdk.video.mediation;

import com.belbelix.sdk.mediation.MediationListener;

/**
 * What a video adapter reports; a video also reports that it played to the end.
 */
public interface VideoMediationListener extends MediationListener {

    /**
     * Reported in addition to the base MediationListener events.
     */
    void onVideoComplete();
}
