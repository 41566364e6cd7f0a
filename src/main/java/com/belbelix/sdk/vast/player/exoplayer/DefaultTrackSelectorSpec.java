/*
 * Supplies an ExoPlayer DefaultTrackSelector through reflection around a track selection factory
 * spec. create returns null if the class is missing, and get builds a new selector on each call.
 * ExoPlayerProvider passes the result to ReflectiveExoPlayerFactory, which hands it to the player
 * factory.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.TrackSelectionFactorySpec;
import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.TrackSelectorSpec;
import com.belbelix.sdk.vast.util.ReflectUtils;

final class DefaultTrackSelectorSpec implements TrackSelectorSpec {

    @NonNull
    private final TrackSelectionFactorySpec trackSelectionFactory;

    private DefaultTrackSelectorSpec(@NonNull final TrackSelectionFactorySpec trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }

    @Nullable
    static DefaultTrackSelectorSpec create(@NonNull final TrackSelectionFactorySpec trackSelectionFactory) {
        if (!isAvailable()) {
            return null;
        }

        return new DefaultTrackSelectorSpec(trackSelectionFactory);
    }

    private static boolean isAvailable() {
        return ReflectUtils.classExists("com.google.android.exoplayer2.trackselection.DefaultTrackSelector");
    }

    @NonNull
    @Override
    public Object get() throws ReflectiveOperationException {

        // Each call also asks the wrapped spec for its object, so a new adaptive factory is built
        // for every selector; the constructor is matched on a single TrackSelection.Factory
        // parameter.
        return ReflectUtils.newInstance(
                "com.google.android.exoplayer2.trackselection.DefaultTrackSelector",
                new Class[]{
                        Class.forName("com.google.android.exoplayer2.trackselection.TrackSelection$Factory")
                },
                new Object[]{
                        trackSelectionFactory.get()
                });
    }
}
