/*
 * Supplies an ExoPlayer DefaultBandwidthMeter through reflection and serves it in two roles,
 * bandwidth meter and transfer listener. create returns null when the class is missing. get builds
 * the meter once and then returns that same object, so every consumer holding this spec shares one
 * meter.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.BandwidthMeterSpec;
import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.TransferListenerSpec;
import com.belbelix.sdk.vast.util.ReflectUtils;

import java.lang.reflect.InvocationTargetException;

/**
 *
 * {@link com.google.android.exoplayer2.upstream.DefaultBandwidthMeter}
 * {@link com.google.android.exoplayer2.upstream.TransferListener}
 *
 */
final class DefaultBandwidthMeterSpec implements BandwidthMeterSpec, TransferListenerSpec {

    private DefaultBandwidthMeterSpec() {
    }

    /**
     * The one meter that both roles share, made on the first get().
     */
    @Nullable
    private Object meter;

    @Nullable
    static DefaultBandwidthMeterSpec create() {
        if (!isAvailable()) {
            return null;
        }

        return new DefaultBandwidthMeterSpec();
    }

    private static boolean isAvailable() {
        return ReflectUtils.classExists("com.google.android.exoplayer2.upstream.DefaultBandwidthMeter");
    }

    @NonNull
    @Override
    public Object get() throws ClassNotFoundException, InvocationTargetException,
            NoSuchMethodException, InstantiationException, IllegalAccessException {

        // The first call builds the meter with the no-argument constructor; if that throws, meter
        // stays null and the next call tries again.
        if (meter == null) {
            meter = ReflectUtils.newInstanceNoArgs("com.google.android.exoplayer2.upstream.DefaultBandwidthMeter");
        }
        return meter;
    }
}
