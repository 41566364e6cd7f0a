/*
 * Implements four MediaPlayer callback interfaces in one object and forwards each callback to the
 * SDK's VideoPlayerListener; MediaPlayerWrapper registers a single instance for all four.
 */
package com.belbelix.sdk.vast.player.mediaplayer;

import android.media.MediaPlayer;
import android.support.annotation.NonNull;

import com.belbelix.sdk.vast.player.PlayerError;
import com.belbelix.sdk.vast.player.VideoPlayer;
import com.belbelix.sdk.vast.util.VASTLog;

class MediaPlayerListener implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {

    @NonNull
    private final VideoPlayer.VideoPlayerListener listener;

    MediaPlayerListener(@NonNull final VideoPlayer.VideoPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompletion(@NonNull final MediaPlayer mp) {
        listener.onPlaybackCompleted();
    }

    @Override
    public boolean onError(@NonNull final MediaPlayer mp, final int what, final int extra) {
        // The error code forwarded below is extra, not what; what only appears in this log line.
        VASTLog.e("MediaPlayer error, what = [" + what + "], extra = [" + extra + "]");
        listener.onError(new PlayerError(new MediaPlayerErrorType(extra)));
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion callback after an error.
        return true;
    }

    @Override
    public void onPrepared(@NonNull final MediaPlayer mp) {
        listener.onVideoPrepared();
    }

    @Override
    public void onVideoSizeChanged(@NonNull final MediaPlayer mp, final int width, final int height) {
        listener.onVideoSizeChanged(width, height);
    }
}
