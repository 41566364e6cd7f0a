/*
 * Implements the SDK's VideoPlayer on top of android.media.MediaPlayer, mostly by delegating each
 * call directly. It keeps its own copy of the volume for getVolume. It also remembers the listener
 * so that an IOException from setDataSource can be reported as a PlayerError. MediaPlayer's state
 * machine sets the usable order: setVideoUri before prepare, and play only after onVideoPrepared.
 * setListener must come before setVideoUri for data-source failures to reach anyone.
 */
package com.belbelix.sdk.vast.player.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.belbelix.sdk.vast.player.PlayerError;
import com.belbelix.sdk.vast.player.VideoPlayer;

import java.io.IOException;

final class MediaPlayerWrapper implements VideoPlayer {

    @NonNull
    private final MediaPlayer player;
    @NonNull
    private final Context context;
    /**
     * Set only by setListener; until then data-source failures go unreported.
     */
    @Nullable
    private VideoPlayerListener listener;
    /**
     * Holds the last value passed to setVolume, or 1 until then; getVolume returns this copy
     * instead of asking the player.
     */
    private float volume = 1F;

    MediaPlayerWrapper(@NonNull Context context, @NonNull MediaPlayer player) {
        this.context = context;
        this.player = player;
    }

    @Override
    public float getVolume() {
        return this.volume;
    }

    @Override
    public void setVolume(final float volume) {
        this.volume = volume;
        // The same value is applied to both the left and right channels.
        player.setVolume(volume, volume);
    }

    @Override
    public void seekTo(long msec) {
        // MediaPlayer.seekTo takes int milliseconds, so the long is narrowed by a cast.
        player.seekTo((int) msec);
    }

    @Override
    public void setVideoUri(@NonNull final Uri uri) {
        try {
            player.setDataSource(context, uri);
        } catch (IOException e) {
            // Without a listener the IOException is dropped; with one, -1003 reaches it, and
            // MediaPlayerErrorType maps that to type 0.
            if (listener != null) {
                listener.onError(new PlayerError(new MediaPlayerErrorType(-1003)));
            }
        }
    }

    @Override
    public void setSurface(@Nullable final Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setListener(@NonNull final VideoPlayerListener videoPlayerListener) {
        listener = videoPlayerListener;
        // One adapter serves all four callbacks; calling setListener again replaces both the
        // stored listener and every registration.
        MediaPlayerListener mediaPlayerListener = new MediaPlayerListener(videoPlayerListener);
        player.setOnVideoSizeChangedListener(mediaPlayerListener);
        player.setOnCompletionListener(mediaPlayerListener);
        player.setOnErrorListener(mediaPlayerListener);
        player.setOnPreparedListener(mediaPlayerListener);
    }

    @Override
    public void prepare() {
        // Asynchronous: readiness is signalled later through onPrepared, which calls
        // listener.onVideoPrepared.
        player.prepareAsync();
    }

    @Override
    public void play() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void release() {
        player.release();
        // remove internal references
        player.setOnVideoSizeChangedListener(null);
        // Every callback is cleared here, so the player no longer refers to the adapter or the SDK
        // listener.
        player.setOnCompletionListener(null);
        player.setOnErrorListener(null);
        player.setOnPreparedListener(null);
        player.setOnSeekCompleteListener(null);
    }

    @Override
    public void stop() {
        // reset returns MediaPlayer to its idle state, so a data source and prepare are needed
        // again before playback.
        player.reset();
    }

    @Override
    public long getCurrentPosition() {
        // MediaPlayer reports milliseconds as int, widened here to long.
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

}
