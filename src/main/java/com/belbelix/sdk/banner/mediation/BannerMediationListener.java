package com.belbelix.sdk.banner.mediation;

import com.belbelix.sdk.mediation.MediationListener;

/**
 * What a banner adapter reports.
 */
public interface BannerMediationListener extends MediationListener {
}
