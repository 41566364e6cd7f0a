/*
 * Classifies a nullable VastPlayerState by its concrete subtype. Each private method is one
 * instanceof test for one state, and the package-level checks OR those tests into groups, in the
 * order idle, loading, prepared, playing, paused, completed. Because instanceof yields false for
 * null, every check returns false on a null state instead of throwing.
 */
package com.belbelix.sdk.vast.player;

import android.support.annotation.Nullable;

class VastPlayerStates {

    /**
     * The only single-state test visible outside the class; a null state gives false.
     */
    static boolean isPaused(@Nullable VastPlayerState vastPlayerState) {
        return vastPlayerState instanceof VastPlayerState.Paused;
    }

    private static boolean isIdle(@Nullable VastPlayerState vastPlayerState) {
        return vastPlayerState instanceof VastPlayerState.Idle;
    }

    private static boolean isLoading(@Nullable VastPlayerState vastPlayerState) {
        return vastPlayerState instanceof VastPlayerState.Loading;
    }

    private static boolean isPrepared(@Nullable VastPlayerState vastPlayerState) {
        return vastPlayerState instanceof VastPlayerState.Prepared;
    }

    private static boolean isPlaying(@Nullable VastPlayerState vastPlayerState) {
        return vastPlayerState instanceof VastPlayerState.Playing;
    }

    private static boolean isCompleted(@Nullable VastPlayerState vastPlayerState) {
        return vastPlayerState instanceof VastPlayerState.Completed;
    }

    // is it any of our defined states - not null
    boolean isValidState(@Nullable VastPlayerState vastPlayerState) {
        // True for each of the six known subtypes; null or any other subtype gives false.
        return isIdle(vastPlayerState)
                || isLoading(vastPlayerState)
                || isPrepared(vastPlayerState)
                || isPlaying(vastPlayerState)
                || isPaused(vastPlayerState)
                || isCompleted(vastPlayerState);
    }

    // is it any of our defined states
    boolean isAnyState(@Nullable VastPlayerState vastPlayerState) {
        // Tests the same six subtypes as isValidState, so the two always give the same answer.
        return isIdle(vastPlayerState)
                || isLoading(vastPlayerState)
                || isPrepared(vastPlayerState)
                || isPlaying(vastPlayerState)
                || isPaused(vastPlayerState)
                || isCompleted(vastPlayerState);
    }

    boolean isPreparedOrLater(@Nullable VastPlayerState vastPlayerState) {
        // Idle, Loading and null give false, and any of the four states from Prepared onward gives
        // true; isPlayableState and isPastLoading test the same four.
        return isPrepared(vastPlayerState)
                || isPlaying(vastPlayerState)
                || isPaused(vastPlayerState)
                || isCompleted(vastPlayerState);
    }

    boolean isPlayableState(@Nullable VastPlayerState vastPlayerState) {
        return isPrepared(vastPlayerState)
                || isPlaying(vastPlayerState)
                || isPaused(vastPlayerState)
                || isCompleted(vastPlayerState);
    }

    boolean isPastLoading(@Nullable VastPlayerState vastPlayerState) {
        return isPrepared(vastPlayerState)
                || isPlaying(vastPlayerState)
                || isPaused(vastPlayerState)
                || isCompleted(vastPlayerState);
    }

    boolean isPlayingOrFinished(@Nullable VastPlayerState vastPlayerState) {
        // Like isPreparedOrLater but false for Prepared, so it is true only once playback has
        // begun.
        return isPlaying(vastPlayerState)
                || isPaused(vastPlayerState)
                || isCompleted(vastPlayerState);
    }

    boolean isLoadingOnly(@Nullable VastPlayerState vastPlayerState) {
        // Gives the same result as the private isLoading.
        return isLoading(vastPlayerState);
    }
}
