package com.belbelix.sdk.vast.player;

import android.net.Uri;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

/**
 * Abstraction that represents VAST video player
 */
public interface VideoPlayer {

    /**
     * Get volume of this player, from [0,1] where 0 is silence and 1 is 0dBfs (digital full scale
     * or no attenuation).
     */
    @FloatRange(from = 0.0, to = 1.0) float getVolume();

    /**
     * Set volume of this player, from [0,1] where 0 is silence and 1 is 0dBfs (digital full scale
     * or no
     * attenuation).
     *
     * @param audioVolume Linear output gain to apply to the player.
     */
    void setVolume(@FloatRange(from = 0.0, to = 1.0) float audioVolume);

    /**
     * Seeks to a position specified in milliseconds.
     *
     * @param positionMs The seek position.
     */
    void seekTo(long positionMs);

    /**
     * Sets video uri as content source
     */
    void setVideoUri(@NonNull Uri uri);

    /**
     * Sets output surface for rendering video
     */
    void setSurface(@Nullable Surface surface);

    /**
     * Sets listener that will be called when its events occur
     */
    void setListener(@NonNull VideoPlayerListener listener);

    /**
     * Prepares player for playing
     */
    void prepare();

    /**
     * Starts or resumes playing
     */
    void play();

    /**
     * Pauses player
     */
    void pause();

    /**
     * Releases any resources used by this player
     */
    void release();

    /**
     * Stops playing
     */
    void stop();

    /**
     * Returns current playing position in milliseconds
     */
    long getCurrentPosition();

    /**
     * Returns duration of loaded video in milliseconds
     */
    long getDuration();

    /**
     * Abstraction that represents the player events listener
     */
    interface VideoPlayerListener {

        /**
         * Called when internal player was prepared
         */
        void onVideoPrepared();

        /**
         * Called on video playback completion
         */
        void onPlaybackCompleted();

        /**
         * Called when video player could not handle current resource
         */
        void onError(@NonNull PlayerError playerError);

        /**
         * Called when video player resolved its real video size
         */
        void onVideoSizeChanged(int width, int height);
    }
}
