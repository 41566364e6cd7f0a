package com.belbelix.sdk.banner.mediation;

import com.belbelix.sdk.mediation.MediationAdapter;

/**
 * A banner network's adapter.
 */
public interface BannerMediationAdapter extends MediationAdapter {

    /**
     * Called once the container counts as visible.
     */
    void registerImpression();
}
