/*
 * Translates ExoPlayer player events, as forwarded by the reflective listener, into
 * VideoPlayerListener calls and debug logs. Only three kinds of event reach the SDK listener:
 * errors, the first ready state (reported as prepared) and every ended state (reported as
 * completed). All other events are only logged.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.PlayerError;
import com.belbelix.sdk.vast.player.VideoPlayer;
import com.belbelix.sdk.vast.util.VASTLog;

final class PlayerEventListenerAdapter implements ReflectiveExoPlayer.PlayerEventListener {

    @NonNull
    private final VideoPlayer.VideoPlayerListener listener;
    /**
     * Stays true until the first ready state, so onVideoPrepared fires once per adapter even when
     * playback returns to ready after buffering.
     */
    private boolean awaitingPrepared = true;

    PlayerEventListenerAdapter(@NonNull final VideoPlayer.VideoPlayerListener videoPlayerListener) {
        this.listener = videoPlayerListener;
    }

    private static void logState(@NonNull final String stateName) {
        VASTLog.d("ExoPlayer", "[onPlayerStateChanged] was called. New state is " + stateName);
    }

    @Override
    public void onPositionDiscontinuity() {
        VASTLog.d("ExoPlayer", "[onPositionDiscontinuity] callback was called");
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        VASTLog.d("ExoPlayer", "[onRepeatModeChanged] callback was called");
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        VASTLog.d("ExoPlayer", "[onPlayerError] callback was called");
        // The PlaybackException is wrapped in a PlayerError before it reaches the SDK listener.
        listener.onError(new PlayerError(error));
    }

    @Override
    public void onPlaybackParametersChanged(@NonNull Object playbackParameters) {
        VASTLog.d("ExoPlayer", "[onPlaybackParametersChanged] callback was called");
    }

    @Override
    public void onTimelineChanged(@NonNull Object timeline, @Nullable Object manifest) {
        VASTLog.d("ExoPlayer", "[onTimelineChanged] callback was called");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        VASTLog.d("ExoPlayer", "[onLoadingChanged] callback was called." +
                " Loading is " + (isLoading ? "started" : "stopped"));
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        String newState;

        // Playback states arrive as the integer codes 1 to 4, which this code names idle,
        // buffering, ready and ended.
        switch (playbackState) {
            case 3:

                // For example, the states 2, 3, 2, 3 produce a single onVideoPrepared, on the
                // first 3.
                if (awaitingPrepared) {
                    listener.onVideoPrepared();
                    awaitingPrepared = false;
                }
                newState = "STATE_READY";
                break;
            case 1:
                newState = "STATE_IDLE";
                break;
            case 2:
                newState = "STATE_BUFFERING";
                break;
            case 4:
                // There is no guard here, so every transition into state 4 reports completion
                // again.
                listener.onPlaybackCompleted();
                newState = "STATE_ENDED";
                break;
            default:
                VASTLog.d("ExoPlayer", "[onPlayerStateChanged] was called with unknown state [" + playbackState + "]");
                // Returning here skips logState, because an unknown state has no name to log.
                return;
        }

        logState(newState);
    }

    @Override
    public void onTracksChanged(@NonNull Object trackGroups, @NonNull Object trackSelections) {
        VASTLog.d("ExoPlayer", "[onTracksChanged] callback was called");
    }
}
