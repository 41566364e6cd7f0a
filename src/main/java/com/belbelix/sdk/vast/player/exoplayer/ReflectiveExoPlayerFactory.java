/*
 * Creates an ExoPlayer instance by reflectively calling the static
 * ExoPlayerFactory.newSimpleInstance with a context and a track selector, then wraps the result in
 * ReflectiveExoPlayer.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.TrackSelectorSpec;
import com.belbelix.sdk.vast.util.ReflectUtils;

final class ReflectiveExoPlayerFactory {

    @Nullable
    static ReflectiveExoPlayer create(@NonNull final Context context,
                                      @NonNull final TrackSelectorSpec trackSelectorSpec) {
        if (!isAvailable()) {
            return null;
        }

        try {
            // A null target marks a static call; parameters are matched as (Context,
            // TrackSelector), and the track selector spec is resolved here.
            final Object exoPlayerObject = new ReflectUtils.MethodInvoker(null, "newSimpleInstance")
                    .setTargetClass(Class.forName("com.google.android.exoplayer2.ExoPlayerFactory"))
                    .addParameter(Context.class, context)
                    .addParameter(Class.forName("com.google.android.exoplayer2.trackselection.TrackSelector"), trackSelectorSpec.get())
                    .invoke();

            return new ReflectiveExoPlayer(exoPlayerObject);
        } catch (Exception e) {
            // Any failure, including a missing selector class or an exception thrown by the
            // factory, becomes null, which ExoPlayerProvider treats as no player.
            return null;
        }
    }

    private static boolean isAvailable() {
        return ReflectUtils.classExists("com.google.android.exoplayer2.ExoPlayerFactory");
    }
}
