/*
 * Describes one ExtractorMediaSource for a single URI and builds it through reflection when get is
 * called, resolving the data source and extractor specs at that moment. An EventListenerHolder
 * exposes the optional LoadErrorListener to ExoPlayer by wrapping it in a dynamic proxy that
 * implements ExtractorMediaSource.EventListener; without a listener, null goes in the listener
 * slot. create returns null when ExtractorMediaSource is missing.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.DataSourceFactorySpec;
import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.ExtractorsFactorySpec;
import com.belbelix.sdk.vast.player.exoplayer.MediaSourceFactory.MediaSourceSpec;
import com.belbelix.sdk.vast.util.ReflectUtils;

import java.io.IOException;
import java.lang.reflect.Proxy;

/**
 * Implementation that uses reflection.
 *
 * {@link com.google.android.exoplayer2.source.ExtractorMediaSource}
 */
final class ExtractorMediaSourceSpec implements MediaSourceSpec {

    @NonNull
    private final Uri uri;
    @NonNull
    private final DataSourceFactorySpec dataSourceFactory;
    @NonNull
    private final ExtractorsFactorySpec extractorsFactory;
    @NonNull
    private final Handler handler;
    /**
     * Optional; ExoPlayerProvider passes null, so no proxy is built for its sources.
     */
    @Nullable
    private final LoadErrorListener errorListener;

    /**
     * Uses only IOException and no ExoPlayer types, so it compiles whether or not ExoPlayer is
     * present.
     */
    public interface LoadErrorListener {

        void onLoadError(IOException error);
    }

    private ExtractorMediaSourceSpec(@NonNull final Uri uri,
                                     @NonNull final DataSourceFactorySpec dataSourceFactorySpec,
                                     @NonNull final ExtractorsFactorySpec extractorsFactory,
                                     @NonNull final Handler handler,
                                     @Nullable final LoadErrorListener errorListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactorySpec;
        this.extractorsFactory = extractorsFactory;
        this.handler = handler;
        this.errorListener = errorListener;
    }

    @Nullable
    static ExtractorMediaSourceSpec create(@NonNull final Uri uri,
                                           @NonNull final DataSourceFactorySpec dataSourceFactorySpec,
                                           @NonNull final ExtractorsFactorySpec extractorsFactory,
                                           @NonNull final Handler handler,
                                           @Nullable final LoadErrorListener errorListener) {
        if (!isAvailable()) {
            return null;
        }

        return new ExtractorMediaSourceSpec(uri, dataSourceFactorySpec,
                extractorsFactory, handler, errorListener);
    }

    private static boolean isAvailable() {
        return ReflectUtils.classExists("com.google.android.exoplayer2.source.ExtractorMediaSource");
    }

    @NonNull
    @Override
    public Object get() throws ReflectiveOperationException {
        // A fresh holder, and therefore a fresh proxy, is made on every call.
        EventListenerHolder eventListenerHolder = new EventListenerHolder(errorListener);

        // The five parameter types must line up with a constructor taking (Uri,
        // DataSource.Factory, ExtractorsFactory, Handler, EventListener). The listener type is
        // named even when its argument is null, so the constructor can still be matched. Each call
        // resolves both specs again, giving every media source its own data source factory and
        // extractor factory.
        return ReflectUtils.newInstance(
                "com.google.android.exoplayer2.source.ExtractorMediaSource",
                new Class[]{
                        Uri.class, // uri
                        Class.forName("com.google.android.exoplayer2.upstream.DataSource$Factory"), // dataSourceFactory
                        Class.forName("com.google.android.exoplayer2.extractor.ExtractorsFactory"), // extractorsFactory
                        Handler.class,// handler
                        eventListenerHolder.getEventListenerClass() // EventListener
                },
                new Object[]{
                        uri,
                        dataSourceFactory.get(),
                        extractorsFactory.get(),
                        handler,
                        eventListenerHolder.create()
                }
        );
    }

    /**
     * Turns the optional LoadErrorListener into an object of ExoPlayer's listener type, or into
     * null when there is no listener.
     */
    private static class EventListenerHolder {

        @Nullable
        private final LoadErrorListener listener;

        private EventListenerHolder(@Nullable LoadErrorListener listener) {
            this.listener = listener;
        }

        @NonNull
        private Class getEventListenerClass() throws ClassNotFoundException {
            // Looked up by name on each call; a ClassNotFoundException here aborts get.
            return Class.forName("com.google.android.exoplayer2.source.ExtractorMediaSource$EventListener");
        }

        @Nullable
        public Object create() throws ReflectiveOperationException {
            // With no listener, the constructor receives null and no proxy is built.
            if (listener == null) {
                // errorListener is optional listener
                return null;
            }

            // The proxy is defined in this class's loader, which must also see the ExoPlayer
            // interface. Every call on the proxy, including hashCode or toString, goes to
            // LoadErrorListenerInvocationHandler.
            return Proxy.newProxyInstance(
                    this.getClass().getClassLoader(),
                    new Class[]{ Class.forName("com.google.android.exoplayer2.source.ExtractorMediaSource$EventListener") },
                    new LoadErrorListenerInvocationHandler(listener)
            );
        }
    }
}
