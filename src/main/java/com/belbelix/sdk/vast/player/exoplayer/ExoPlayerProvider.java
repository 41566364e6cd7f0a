/*
 * Builds a VideoPlayer backed by ExoPlayer, reached only through reflection, so that without
 * ExoPlayer the SDK simply gets no player. create first checks the API level and builds one
 * DefaultBandwidthMeterSpec. It uses that spec in the track selection chain that feeds the
 * ExoPlayer instance, and again as the transfer listener of the data source chain that turns URIs
 * into media sources. Any step that finds a class missing, or a null user agent, makes create
 * return null.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.VideoPlayer;
import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.BandwidthMeterSpec;
import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.DataSourceFactorySpec;
import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.ExtractorsFactorySpec;
import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.MediaSourceSpec;
import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.TransferListenerSpec;

public final class ExoPlayerProvider {

    @Nullable
    private static ExoVideoPlayer.MediaSourceProvider createSourceProvider(@NonNull final Context context,
                                                                           @NonNull final TransferListenerSpec transferListenerSpec) {

        // A null user agent ends the chain here, because the HTTP data source factory needs one.
        String userAgent = ExoUserAgent.getUserAgent(context, "Belbelix_SDK");
        if (userAgent == null) {
            return null;
        }

        // DefaultHttpDataSourceFactory
        DefaultHttpDataSourceFactorySpec defaultHttpDataSourceFactory
                = DefaultHttpDataSourceFactorySpec.create(userAgent, transferListenerSpec);
        if (defaultHttpDataSourceFactory == null) {
            return null;
        }

        // DefaultDataSourceFactory
        DefaultDataSourceFactorySpec dataSourceFactory
                = DefaultDataSourceFactorySpec.create(context, transferListenerSpec, defaultHttpDataSourceFactory);
        DefaultExtractorsFactorySpec extractorsFactory = DefaultExtractorsFactorySpec.create();
        // Both specs are checked together, and either class being missing means no source
        // provider.
        if (dataSourceFactory == null || extractorsFactory == null) {
            return null;
        }

        // The handler uses the main looper, so media source events are posted to the main thread.
        // The error listener is null, so no load-error proxy is ever created.
        return new MediaSourceProviderImpl(dataSourceFactory, extractorsFactory,
                new Handler(Looper.getMainLooper()), null);
    }

    @Nullable
    private static ReflectiveExoPlayer createPlayer(@NonNull final Context context,
                                                    @NonNull final BandwidthMeterSpec bandwidthMeterSpec) {
        // The adaptive factory wraps the meter, the selector wraps the factory, and
        // ReflectiveExoPlayerFactory builds the player around the selector; any null stops the
        // chain.
        AdaptiveTrackSelectionFactorySpec trackSelectionFactory
                = AdaptiveTrackSelectionFactorySpec.create(bandwidthMeterSpec);
        if (trackSelectionFactory == null) {
            return null;
        }

        DefaultTrackSelectorSpec trackSelectorSpec
                = DefaultTrackSelectorSpec.create(trackSelectionFactory);
        if (trackSelectorSpec == null) {
            return null;
        }

        return ReflectiveExoPlayerFactory.create(context, trackSelectorSpec);
    }

    @Nullable
    public static VideoPlayer create(@NonNull Context context) {

        // Below API 16 (Jelly Bean) no player is built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return null;
        }

        // BandwidthMeter
        DefaultBandwidthMeterSpec bandwidthMeterSpec = DefaultBandwidthMeterSpec.create();
        // This spec also implements TransferListenerSpec and builds its meter only once, so the
        // player's track selection and the data sources share one meter object.
        if (bandwidthMeterSpec == null) {
            return null;
        }

        // ExoPlayerFactory
        ReflectiveExoPlayer player = createPlayer(context, bandwidthMeterSpec);
        if (player == null) {
            return null;
        }

        // MediaSource
        ExoVideoPlayer.MediaSourceProvider sourceProvider
                = createSourceProvider(context, bandwidthMeterSpec);
        if (sourceProvider == null) {
            return null;
        }

        return new ExoVideoPlayer(player, sourceProvider);
    }

    /**
     * Creates one media source spec per URI and reuses the data source and extractor specs given
     * at construction.
     */
    private static class MediaSourceProviderImpl implements ExoVideoPlayer.MediaSourceProvider {

        @NonNull
        private final DataSourceFactorySpec dataSourceFactory;
        @NonNull
        private final ExtractorsFactorySpec extractorsFactory;
        @NonNull
        private final Handler handler;
        @Nullable
        private final ExtractorMediaSourceSpec.LoadErrorListener errorListener;

        private MediaSourceProviderImpl(@NonNull DataSourceFactorySpec dataSourceFactory,
                                        @NonNull ExtractorsFactorySpec extractorsFactory,
                                        @NonNull Handler handler,
                                        @Nullable ExtractorMediaSourceSpec.LoadErrorListener errorListener) {
            this.dataSourceFactory = dataSourceFactory;
            this.extractorsFactory = extractorsFactory;
            this.handler = handler;
            this.errorListener = errorListener;
        }

        @Override
        @NonNull
        public MediaSourceSpec createMediaSource(@NonNull Uri uri) {
            final ExtractorMediaSourceSpec mediaSourceSpec
                    = ExtractorMediaSourceSpec.create(uri, dataSourceFactory, extractorsFactory, handler, errorListener);
            // A null here means ExtractorMediaSource is missing. The interface promises a non-null
            // result, so the method throws NullPointerException instead, and that exception
            // reaches the caller of setVideoUri.
            if (mediaSourceSpec == null) {
                throw new NullPointerException("Couldn't instantiate MediaSource");
            }
            return mediaSourceSpec;
        }
    }
}
