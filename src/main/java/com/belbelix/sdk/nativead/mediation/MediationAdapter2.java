/*
 * Contract for a media-playing adapter that reports resource loading and video checks back through
 * the callback it is given.
 */
package com.belbelix.sdk.nativead.mediation;

public interface MediationAdapter2 {

    void setListener(ResourceCallback callback);

    boolean isReady();

    void play();

    boolean isPlaying();

    void setMuted(boolean shouldMute);

    interface ResourceCallback {

        void onResourcesLoaded(MediationAdapter2 adapter);

        void onVideoChecked(boolean completed, MediationAdapter2 adapter);
    }
}
