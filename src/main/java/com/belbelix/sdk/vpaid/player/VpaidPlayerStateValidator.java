/*
 * Allows each of the four VPAID calls in exactly one player state. This puts the calls in order:
 * init, then start, then pause and resume in turn.
 */
package com.belbelix.sdk.vpaid.player;

import android.support.annotation.NonNull;

/**
 * Which calls to the creative each state of the player allows.
 */
public class VpaidPlayerStateValidator {

    public boolean isAllowed(@NonNull VpaidPlayer.State state, @NonNull String method) {
        switch (method) {
            case "initAd":
                return state == VpaidPlayer.State.PAGE_LOADED;
            case "startAd":
                return state == VpaidPlayer.State.LOADED;
            case "pauseAd":
                return state == VpaidPlayer.State.STARTED;
            case "resumeAd":
                return state == VpaidPlayer.State.PAUSED;
            default:
                // Any other method name, such as stopAd, is never allowed.
                return false;
        }
    }
}
