package com.belbelix.sdk.vast.player.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;

import com.belbelix.sdk.vast.player.VideoPlayer;

/**
 * Factory class for {@link MediaPlayer}
 */
public final class MediaPlayerFactory {

    /**
     * Creates new instance of {@link MediaPlayer}
     *
     * @param context the {@link Context}
     */
    @NonNull
    public static VideoPlayer create(@NonNull final Context context) {
        // Keeps the screen on during playback, which only takes effect once the player has a
        // surface.
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setScreenOnWhilePlaying(true);
        return new MediaPlayerWrapper(context, mediaPlayer);
    }
}
