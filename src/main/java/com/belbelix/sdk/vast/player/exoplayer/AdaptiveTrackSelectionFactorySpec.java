/*
 * Supplies an ExoPlayer AdaptiveTrackSelection.Factory built around a bandwidth meter, reached
 * only through reflection. create returns null when the class is absent, and get builds a new
 * factory on each call.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.BandwidthMeterSpec;
import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.TrackSelectionFactorySpec;
import com.belbelix.sdk.vast.util.ReflectUtils;

/**
 * public class {@link com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory}
 */
final class AdaptiveTrackSelectionFactorySpec implements TrackSelectionFactorySpec {

    @NonNull
    private final BandwidthMeterSpec bandwidthMeter;

    private AdaptiveTrackSelectionFactorySpec(@NonNull final BandwidthMeterSpec bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
    }

    @Nullable
    static AdaptiveTrackSelectionFactorySpec create(@NonNull final BandwidthMeterSpec bandwidthMeter) {
        // Checking at creation lets ExoPlayerProvider stop the whole chain with a null, rather
        // than failing later inside get.
        if (!isAvailable()) {
            return null;
        }

        return new AdaptiveTrackSelectionFactorySpec(bandwidthMeter);
    }

    private static boolean isAvailable() {
        return ReflectUtils.classExists("com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection$Factory");
    }

    @NonNull
    @Override
    public Object get() throws ReflectiveOperationException {
        // Matches the constructor whose single parameter is a BandwidthMeter and passes it the
        // meter from the wrapped spec; Class.forName fails with ClassNotFoundException if that
        // interface is missing.
        return ReflectUtils.newInstance(
                "com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection$Factory",
                new Class[]{
                        Class.forName("com.google.android.exoplayer2.upstream.BandwidthMeter")
                },
                new Object[]{ bandwidthMeter.get() }
        );
    }
}
