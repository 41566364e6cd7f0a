package com.belbelix.sdk.nativead.mediation;

import android.support.annotation.NonNull;

/**
 * A native adapter whose ad may carry a video: resources load first, then the video is checked,
 * then onBannerLoaded ends the load.
 */
public interface VideoMediationAdapter {

    void checkVideo(@NonNull ResourceCallback callback);

    void onBannerLoaded();

    boolean isVideoAvailable();

    void prepareVideo(boolean shouldLoad);

    boolean isVideoAllowed();

    /**
     * Each call passes the adapter, so one callback can serve several adapters.
     */
    interface ResourceCallback {
        void onResourcesLoaded(@NonNull VideoMediationAdapter adapter);

        void onVideoChecked(boolean videoChecked, @NonNull VideoMediationAdapter adapter);
    }
}
