/*
 * Maps an Android MediaPlayer error code to the integer returned by PlayerErrorType.getType.
 */
package com.belbelix.sdk.vast.player.mediaplayer;

import android.media.MediaPlayer;

import com.belbelix.sdk.vast.player.PlayerErrorType;

/**
 * Types of errors for MediaPlayer
 */
public class MediaPlayerErrorType implements PlayerErrorType {

    private final int errorCode;

    MediaPlayerErrorType(final int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int getType() {
        // For example, MEDIA_ERROR_TIMED_OUT gives 2, and any code not listed, such as 0, falls
        // through to 4.
        switch (errorCode) {
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                return 1;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                return 2;
            case MediaPlayer.MEDIA_ERROR_IO:
            // MediaPlayerWrapper passes this value itself when setDataSource throws IOException,
            // so that failure is grouped with I/O errors.
            case -1003: // also used when the data source cannot be set
                return 0;
            default:
                return 4;
        }
    }
}
