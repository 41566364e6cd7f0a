/*
 * Gets ExoPlayer's user-agent string by reflection, with no compile-time reference to ExoPlayer,
 * and returns null when ExoPlayer's Util class is absent or the reflective call fails.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.ReflectUtils;

final class ExoUserAgent {

    @Nullable
    static String getUserAgent(@NonNull final Context context, @NonNull final String userAgent) {
        // The class-presence check comes first, so an app without ExoPlayer gets null straight
        // away instead of going through the reflective call.
        if (!isAvailable()) {
            return null;
        }
        try {
            // No instance is passed; the target class is set explicitly and both arguments are
            // given with their declared types.
            return (String) new ReflectUtils.MethodInvoker(null, "getUserAgent")
                    .setTargetClass(Class.forName("com.google.android.exoplayer2.util.Util"))
                    .addParameter(Context.class, context)
                    .addParameter(String.class, userAgent)
                    .invoke();
        } catch (Exception e) {
            // Any reflective failure is treated the same as ExoPlayer being absent: a missing
            // method, a changed signature or a failed cast all give null.
            return null;
        }
    }

    private static boolean isAvailable() {
        final String EXOPLAYER2_UTIL_NAME = "com.google.android.exoplayer2.util.Util";
        return ReflectUtils.classExists(EXOPLAYER2_UTIL_NAME);
    }
}
