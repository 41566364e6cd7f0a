/*
 * Supplies an ExoPlayer DefaultHttpDataSourceFactory through reflection from a user agent string
 * and a transfer listener spec. create returns null when the class is missing, and get builds a
 * new factory on each call.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.DataSourceFactorySpec;
import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.TransferListenerSpec;
import com.belbelix.sdk.vast.util.ReflectUtils;

final class DefaultHttpDataSourceFactorySpec implements DataSourceFactorySpec {

    @NonNull
    private final String userAgent;
    /**
     * Resolved inside get rather than at construction, so the listener object is obtained only
     * when a factory is built.
     */
    @NonNull
    private final TransferListenerSpec transferListenerSpec;

    private DefaultHttpDataSourceFactorySpec(@NonNull String userAgent,
                                             @NonNull TransferListenerSpec transferListenerSpec) {
        this.userAgent = userAgent;
        this.transferListenerSpec = transferListenerSpec;
    }

    @Nullable
    static DefaultHttpDataSourceFactorySpec create(@NonNull final String userAgent,
                                                   @NonNull final TransferListenerSpec transferListenerSpec) {
        if (!isAvailable()) {
            return null;
        }

        return new DefaultHttpDataSourceFactorySpec(userAgent, transferListenerSpec);
    }

    private static boolean isAvailable() {
        return ReflectUtils.classExists("com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory");
    }

    @NonNull
    @Override
    public Object get() throws ReflectiveOperationException {
        // Targets the constructor taking (String, TransferListener) in that order. The user agent
        // is passed as given; ExoPlayerProvider checks it for null before calling create.
        return ReflectUtils.newInstance(
                "com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory",
                new Class[]{ String.class,
                        Class.forName("com.google.android.exoplayer2.upstream.TransferListener") },
                new Object[]{ userAgent, transferListenerSpec.get() });
    }
}
