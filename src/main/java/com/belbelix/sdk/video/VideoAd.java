package com.belbelix.sdk.video;

import android.support.annotation.Nullable;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.video.listeners.VideoAdCallback;

/**
 * A full-screen video ad, as VideoAdPool hands it out; shown with showAd() once loaded.
 */
public interface VideoAd extends Ad {

    /**
     * Call once the ad has loaded, as the type's comment says.
     */
    void showAd();

    void setCallback(@Nullable VideoAdCallback callback);

    boolean isCloseButtonEnabled();
}
