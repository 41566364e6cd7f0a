/*
 * Maps the event names a VPAID creative sends onto the matching calls of the VAST event tracker. A
 * sentinel goes in place of both numeric arguments. The player view calls track() for each
 * creative event, after the player has updated its own state.
 */
package com.belbelix.sdk.vpaid;

import android.support.annotation.NonNull;

import com.belbelix.sdk.vast.player.tracking.EventTracker;

/**
 * Turns the creative's VPAID events into the ad's VAST trackings. VPAID reports the quartiles
 * itself, so no playback position filters them.
 */
public class VpaidEventTrackerWrapper {

    /**
     * VAST error 901: general VPAID error.
     */
    public static final int VPAID_ERROR = 901;

    /**
     * Passed for both numeric arguments of every tracker call, because the creative's events
     * arrive as bare names with no position attached.
     */
    private static final long NO_POSITION = -1L;

    @NonNull
    private final EventTracker tracker;

    public VpaidEventTrackerWrapper(@NonNull EventTracker tracker) {
        this.tracker = tracker;
    }

    public void track(@NonNull String vpaidEvent) {
        // Names must match exactly, case included. AdLoaded, AdStarted, AdStopped and any unknown
        // name fall to the default case and record nothing.
        switch (vpaidEvent) {
            case "AdImpression":
                tracker.impression(NO_POSITION, NO_POSITION);
                break;
            case "AdVideoStart":
                tracker.start(NO_POSITION, NO_POSITION);
                break;
            case "AdVideoFirstQuartile":
                tracker.firstQuartile(NO_POSITION, NO_POSITION);
                break;
            case "AdVideoMidpoint":
                tracker.midPoint(NO_POSITION, NO_POSITION);
                break;
            case "AdVideoThirdQuartile":
                tracker.thirdQuartile(NO_POSITION, NO_POSITION);
                break;
            case "AdVideoComplete":
                // complete() is the only call here that takes no position arguments.
                tracker.complete();
                break;
            case "AdClickThru":
                tracker.click(NO_POSITION, NO_POSITION);
                break;
            case "AdPaused":
                tracker.pause(NO_POSITION, NO_POSITION);
                break;
            case "AdPlaying":
                tracker.resume(NO_POSITION, NO_POSITION);
                break;
            case "AdSkipped":
                tracker.skip(NO_POSITION, NO_POSITION);
                break;
            case "AdUserClose":
                tracker.close(NO_POSITION, NO_POSITION);
                break;
            case "AdError":
                // Every VPAID error is recorded with the single code 901. This includes a missed
                // answer, which the player view turns into AdError.
                tracker.error(VPAID_ERROR);
                break;
            default:
                break;
        }
    }
}
