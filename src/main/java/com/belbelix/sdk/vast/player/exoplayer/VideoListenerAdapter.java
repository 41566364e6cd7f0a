/*
 * Bridges the ExoPlayer video callbacks, as mirrored by ReflectiveExoPlayer.VideoListener, to the
 * SDK's VideoPlayerListener. Only size changes are forwarded; the first-frame and tracks-disabled
 * callbacks are just logged at debug level.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;

import com.belbelix.sdk.vast.player.VideoPlayer;
import com.belbelix.sdk.vast.util.VASTLog;

class VideoListenerAdapter implements ReflectiveExoPlayer.VideoListener {

    private static final String TAG = "ExoPlayer";
    @NonNull
    private final VideoPlayer.VideoPlayerListener listener;

    VideoListenerAdapter(@NonNull VideoPlayer.VideoPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRenderedFirstFrame() {
        VASTLog.d(TAG, "[VideoListener#onRenderedFirstFrame] callback was called");
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        VASTLog.d(TAG, "[VideoListener#onVideoSizeChanged] callback was called");
        // Rotation and pixel aspect ratio are dropped; only width and height reach the SDK
        // listener.
        listener.onVideoSizeChanged(width, height);
    }

    @Override
    public void onVideoTracksDisabled() {
        VASTLog.d(TAG, "[VideoListener#onVideoTracksDisabled] callback was called");
    }
}
