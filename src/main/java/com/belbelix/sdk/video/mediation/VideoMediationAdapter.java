package com.belbelix.sdk.video.mediation;

import android.support.annotation.UiThread;

import com.belbelix.sdk.mediation.MediationAdapter;

/**
 * A video network's adapter.
 */
public interface VideoMediationAdapter extends MediationAdapter {

    /**
     * Shows the loaded video full screen.
     */
    @UiThread
    void showAd();
}
