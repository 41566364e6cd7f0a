/*
 * Drives a player object that is held only as Object by calling its methods by name through
 * ReflectUtils.MethodInvoker, so no ExoPlayer type is referenced at compile time. Each call turns
 * any reflective failure into an IllegalStateException that names the method. The listener methods
 * load ExoPlayer's listener interface with Class.forName and build a java.lang.reflect.Proxy for
 * it. That proxy sends callbacks through an InvocationHandler to the local VideoListener or
 * PlayerEventListener interfaces declared below. prepare passes spec.get() as the MediaSource
 * argument.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.belbelix.sdk.vast.util.ReflectUtils;

import java.lang.reflect.Proxy;

/**
 * Wraps SimpleExoPlayer using reflection.
 */
final class ReflectiveExoPlayer {

    /**
     * Must expose every method invoked below with matching parameter types; a mismatch only shows
     * up when that method is called, never at construction.
     */
    @NonNull
    private final Object player;

    ReflectiveExoPlayer(@NonNull final Object player) {
        this.player = player;
    }

    /**
     * Every wrapper method funnels its failures through here, keeping the reflective exception as
     * the cause.
     */
    private static IllegalStateException createCallError(@NonNull final String methodName, @NonNull final Exception e) {
        return new IllegalStateException("Failed to call [" + methodName + "] method", e);
    }

    /**
     * Pausing is done as setPlayWhenReady(false); no separate pause method is invoked on the
     * player.
     */
    void pause() {
        setPlayWhenReady(false);
    }

    /**
     * The primitive float.class is given as the parameter type, so the lookup aims at a float
     * signature and not a boxed one.
     */
    void setVolume(final float volume) {
        try {
            new ReflectUtils.MethodInvoker(player, "setVolume")
                    .addParameter(float.class, volume)
                    .invoke();
        } catch (Exception e) {
            throw createCallError("setVolume", e);
        }
    }

    /**
     * The position goes through with the primitive long type, as with volume above.
     */
    void seekTo(final long positionMs) {
        try {
            new ReflectUtils.MethodInvoker(player, "seekTo")
                    .addParameter(long.class, positionMs)
                    .invoke();
        } catch (Exception e) {
            throw createCallError("seekTo", e);
        }
    }

    /**
     * The parameter type is stated explicitly, so a null surface can still be passed even though
     * its runtime type cannot be read from the value.
     */
    void setVideoSurface(@Nullable final Surface surface) {
        try {
            new ReflectUtils.MethodInvoker(player, "setVideoSurface")
                    .addParameter(Surface.class, surface)
                    .invoke();
        } catch (Exception e) {
            throw createCallError("setVideoSurface", e);
        }
    }

    /**
     * The MediaSource type is loaded by name; a ClassNotFoundException from that lookup is caught
     * and rethrown like any invocation failure.
     */
    void prepare(@NonNull final MediaSourceFactory.MediaSourceSpec spec) {
        try {
            new ReflectUtils.MethodInvoker(player, "prepare")
                    .addParameter(Class.forName("com.google.android.exoplayer2.source.MediaSource"), spec.get())
                    .invoke();
        } catch (Exception e) {
            throw createCallError("prepare", e);
        }
    }

    void addListener(@Nullable final PlayerEventListener listener) {
        try {
            // Nested types need their binary name with '$' when loaded through Class.forName.
            final Class<?> playerEventListener = Class.forName("com.google.android.exoplayer2.Player$EventListener");
            // A null listener is passed on as null instead of as a proxy. A proxy is built with
            // this class's class loader and implements only ExoPlayer's listener interface.
            Object listenerProxy = listener == null ? null : Proxy.newProxyInstance(
                    getClass().getClassLoader(),
                    new Class<?>[]{playerEventListener},
                    new PlayerEventInvocationHandler(listener)
            );

            new ReflectUtils.MethodInvoker(player, "addListener")
                    .addParameter(playerEventListener, listenerProxy)
                    .invoke();

        } catch (Exception e) {
            throw createCallError("addListener", e);
        }
    }

    void setVideoListener(@Nullable final VideoListener listener) {
        try {
            // Same proxy approach as addListener, but for the video listener nested in
            // SimpleExoPlayer.
            final Class<?> videoListener = Class.forName("com.google.android.exoplayer2.SimpleExoPlayer$VideoListener");
            Object listenerProxy = listener == null ? null : Proxy.newProxyInstance(
                    getClass().getClassLoader(),
                    new Class<?>[]{videoListener},
                    new VideoListenerInvocationHandler(listener)
            );

            new ReflectUtils.MethodInvoker(player, "setVideoListener")
                    .addParameter(videoListener, listenerProxy)
                    .invoke();
        } catch (Exception e) {
            throw createCallError("setVideoListener", e);
        }
    }

    void setPlayWhenReady(final boolean playWhenReady) {
        try {
            new ReflectUtils.MethodInvoker(player, "setPlayWhenReady")
                    .addParameter(boolean.class, playWhenReady)
                    .invoke();
        } catch (Exception e) {
            throw createCallError("setPlayWhenReady", e);
        }
    }

    /**
     * The reflective result is cast and unboxed to long, so a null or non-Long return throws, and
     * that failure is rethrown as IllegalStateException.
     */
    public long getCurrentPosition() {
        try {
            return (long) new ReflectUtils.MethodInvoker(player, "getCurrentPosition").invoke();
        } catch (Exception e) {
            throw createCallError("getCurrentPosition", e);
        }
    }

    long getDuration() {
        try {
            return (long) new ReflectUtils.MethodInvoker(player, "getDuration").invoke();
        } catch (Exception e) {
            throw createCallError("getDuration", e);
        }
    }

    void release() {
        try {
            new ReflectUtils.MethodInvoker(player, "release").invoke();
        } catch (Exception e) {
            throw createCallError("release", e);
        }
    }

    /**
     * The result is unboxed the same way as the position, here to float.
     */
    float getVolume() {
        try {
            return (float) new ReflectUtils.MethodInvoker(player, "getVolume").invoke();
        } catch (Exception e) {
            throw createCallError("getVolume", e);
        }
    }

    /**
     * Local mirror of ExoPlayer's video listener; VideoListenerInvocationHandler picks among these
     * methods by name.
     */
    interface VideoListener {

        void onRenderedFirstFrame();

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onVideoTracksDisabled();
    }

    /**
     * Local mirror of ExoPlayer's player event listener, so callers can implement it without
     * ExoPlayer types; ExoPlayer types not referenced here are typed Object.
     */
    interface PlayerEventListener {

        void onRepeatModeChanged(int repeatMode);

        void onPlayerError(@NonNull PlaybackException playerError);

        void onPositionDiscontinuity();

        void onPlaybackParametersChanged(@NonNull Object playbackParameters);

        void onTimelineChanged(@NonNull Object timeline, @Nullable Object manifest);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onTracksChanged(@NonNull Object trackGroups, @NonNull Object trackSelections);
    }
}
