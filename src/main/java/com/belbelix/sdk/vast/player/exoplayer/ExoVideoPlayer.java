/*
 * Adapts a reflective ExoPlayer wrapper to the VideoPlayer interface. Most calls forward straight
 * to the wrapper. setVideoUri only builds a media source spec through the provider, and prepare
 * hands that spec to the player, so setVideoUri must come before prepare. Player callbacks are
 * translated by two adapters attached in setListener.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.belbelix.sdk.vast.player.VideoPlayer;
import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.MediaSourceSpec;

final class ExoVideoPlayer implements VideoPlayer {

    @NonNull
    private final ReflectiveExoPlayer player;
    @NonNull
    private final MediaSourceProvider sourceProvider;

    /**
     * Null until setVideoUri is called; each later call replaces it.
     */
    @Nullable
    private MediaSourceSpec mediaSource;

    ExoVideoPlayer(@NonNull final ReflectiveExoPlayer player,
                   @NonNull final MediaSourceProvider sourceProvider) {
        this.player = player;
        this.sourceProvider = sourceProvider;
    }

    @Override
    public float getVolume() {
        return player.getVolume();
    }

    @Override
    public void setVolume(final float audioVolume) {
        player.setVolume(audioVolume);
    }

    @Override
    public void seekTo(final long positionMs) {
        player.seekTo(positionMs);
    }

    @Override
    public void setVideoUri(@NonNull final Uri uri) {
        this.mediaSource = sourceProvider.createMediaSource(uri);
    }

    @Override
    public void setSurface(@Nullable final Surface surface) {
        player.setVideoSurface(surface);
    }

    @Override
    public void setListener(@NonNull final VideoPlayerListener listener) {

        // The same VideoPlayerListener is fed by both the player event adapter and the video
        // listener adapter.
        player.addListener(new PlayerEventListenerAdapter(listener));
        player.setVideoListener(new VideoListenerAdapter(listener));
    }

    @Override
    public void prepare() {
        // Without an earlier setVideoUri, this throws IllegalStateException instead of preparing.
        if (mediaSource != null) {
            player.prepare(mediaSource);
        } else {
            throw new IllegalStateException("MediaSource is not initialized. You need to call setVideoUri method first");
        }
    }

    @Override
    public void play() {
        // Sets play-when-ready rather than starting playback directly, so playback begins once the
        // player is ready.
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void release() {
        player.release();
        // Listeners are detached after release by passing null to both setters.
        player.addListener(null);
        player.setVideoListener(null);
    }

    @Override
    public void stop() {
        // intentionally left empty
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public long getDuration() {
        return player.getDuration();
    }

    interface MediaSourceProvider {

        @NonNull
        MediaSourceSpec createMediaSource(@NonNull Uri uri);
    }
}
