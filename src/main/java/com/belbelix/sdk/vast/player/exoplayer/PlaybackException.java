/*
 * Wraps a Throwable from ExoPlayer and reports its error type as an SDK PlayerErrorType code. The
 * TYPE_SOURCE and TYPE_RENDERER constants of ExoPlaybackException are read through reflection
 * once, when the class is initialized. The cause's own type field is read again on every getType
 * call.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.PlayerErrorType;

public class PlaybackException implements PlayerErrorType {

    /**
     * Read during class initialization; if the class or field is missing, the
     * IllegalStateException aborts initialization and the class cannot be used at all.
     */
    private static final int typeSource = loadTypeSource();
    private static final int typeRenderer = loadTypeRenderer();

    @NonNull
    private final Throwable cause;

    PlaybackException(@NonNull Throwable cause) {
        this.cause = cause;
    }

    private static int readIntField(@NonNull final String fieldName, @NonNull Class playerExceptionClazz) {
        return readIntField(fieldName, playerExceptionClazz, null);
    }

    private static int readIntField(@NonNull final String fieldName,
                                    @NonNull final Class clazz,
                                    @Nullable final Object target) {

        try {
            // A null target reads a static field. Any reflection failure, including a cause that
            // is not an ExoPlaybackException, is rethrown as an IllegalStateException naming the
            // field.
            return clazz.getField(fieldName).getInt(target);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to get value from field [" + fieldName + "]", e);
        }
    }

    private int readErrorType() {
        String fieldName = "type";
        Class clazz = loadExoPlaybackExceptionClass();

        return readIntField(fieldName, clazz, cause);
    }

    private static Class loadExoPlaybackExceptionClass() {

        try {
            return Class.forName("com.google.android.exoplayer2.ExoPlaybackException");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Failed to find a class [com.google.android.exoplayer2.ExoPlaybackException]");
        }
    }

    private static int loadTypeSource() {
        String fieldName = "TYPE_SOURCE";
        Class clazz = loadExoPlaybackExceptionClass();

        return readIntField(fieldName, clazz);
    }

    private static int loadTypeRenderer() {
        String fieldName = "TYPE_RENDERER";
        Class clazz = loadExoPlaybackExceptionClass();

        return readIntField(fieldName, clazz);
    }

    @Override
    public int getType() {

        int type = readErrorType();

        // A cause whose type equals TYPE_SOURCE yields 0, one whose type equals TYPE_RENDERER
        // yields 1, and every other type yields 4.
        if (type == typeSource) {
            return 0;
        } else if (type == typeRenderer) {
            return 1;
        } else {
            return 4;
        }
    }
}
