/*
 * Supplies an ExoPlayer DefaultDataSourceFactory through reflection, wired to a transfer listener
 * and an upstream data source factory. Both are held as specs and resolved only inside get. create
 * returns null when the class is missing. In ExoPlayerProvider the upstream is the HTTP factory
 * spec and the listener is the shared bandwidth meter.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.DataSourceFactorySpec;
import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.TransferListenerSpec;
import com.belbelix.sdk.vast.util.ReflectUtils;

final class DefaultDataSourceFactorySpec implements DataSourceFactorySpec {

    @NonNull
    private final Context context;
    @NonNull
    private final TransferListenerSpec transferListenerSpec;
    /**
     * Resolved on every get; with DefaultHttpDataSourceFactorySpec this means a new HTTP factory
     * for each call.
     */
    @NonNull
    private final DataSourceFactorySpec upstreamFactory;

    private DefaultDataSourceFactorySpec(@NonNull Context context,
                                         @NonNull TransferListenerSpec transferListenerSpec,
                                         @NonNull DataSourceFactorySpec upstreamFactory) {
        this.context = context;
        this.transferListenerSpec = transferListenerSpec;
        this.upstreamFactory = upstreamFactory;
    }

    @Nullable
    static DefaultDataSourceFactorySpec create(@NonNull final Context context,
                                               @NonNull final TransferListenerSpec transferListenerSpec,
                                               @NonNull final DataSourceFactorySpec upstreamFactory) {
        if (!isAvailable()) {
            return null;
        }

        return new DefaultDataSourceFactorySpec(context, transferListenerSpec, upstreamFactory);
    }

    private static boolean isAvailable() {
        return ReflectUtils.classExists("com.google.android.exoplayer2.upstream.DefaultDataSourceFactory");
    }

    @NonNull
    @Override
    public Object get() throws ReflectiveOperationException {
        // The parameter types must match a constructor taking (Context, TransferListener,
        // DataSource.Factory) in exactly this order. Both specs are resolved here, so a failure in
        // either one propagates out of get as a reflective exception.
        return ReflectUtils.newInstance(
                "com.google.android.exoplayer2.upstream.DefaultDataSourceFactory",
                new Class[]{ Context.class,
                        Class.forName("com.google.android.exoplayer2.upstream.TransferListener"),
                        Class.forName("com.google.android.exoplayer2.upstream.DataSource$Factory") },
                new Object[]{ context, transferListenerSpec.get(),
                        upstreamFactory.get() });
    }
}
