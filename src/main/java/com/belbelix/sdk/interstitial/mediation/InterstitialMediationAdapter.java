package com.belbelix.sdk.interstitial.mediation;

import com.belbelix.sdk.mediation.MediationAdapter;

/**
 * An interstitial network's adapter.
 */
public interface InterstitialMediationAdapter extends MediationAdapter {

    /**
     * Shows the loaded ad full screen.
     */
    void showAd();
}
