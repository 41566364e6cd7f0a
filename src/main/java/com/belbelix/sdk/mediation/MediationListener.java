/*
 * Event channel from an adapter back to the SDK: load start, load result, and the ad's show, click
 * and close. Show and click carry URL lists.
 */
package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Events that every adapter reports, whatever its format.
 */
public interface MediationListener {

    void onStartLoad();

    void onBannerLoaded();

    void onFailedToLoad(@NonNull AdapterStatus status);

    void onBannerShow(@NonNull List<String> impressionUrls);

    void onBannerClicked(@NonNull List<String> clickUrls, @NonNull List<String> impressionUrls);

    void onBannerClose();
}
