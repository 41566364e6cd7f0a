/*
 * Acts as the InvocationHandler behind the proxy that ReflectiveExoPlayer registers as ExoPlayer's
 * video listener, sending each proxied call by method name to a ReflectiveExoPlayer.VideoListener.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class VideoListenerInvocationHandler implements InvocationHandler {

    @NonNull
    private final ReflectiveExoPlayer.VideoListener listener;

    VideoListenerInvocationHandler(@NonNull final ReflectiveExoPlayer.VideoListener listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(@NonNull final Object proxy, @NonNull final Method method, @NonNull final Object[] args) throws Throwable {
        final String methodName = method.getName();
        // Dispatch goes by name alone, not by full signature.
        switch (methodName) {
            case "onRenderedFirstFrame":
                listener.onRenderedFirstFrame();
                break;
            case "onVideoSizeChanged":
                // Arguments arrive boxed and are unboxed by these casts, in the order of the
                // ExoPlayer callback's parameters.
                listener.onVideoSizeChanged(
                        (int) (args[0]),
                        (int) (args[1]),
                        (int) (args[2]),
                        (float) (args[3])
                );
                break;
            case "onVideoTracksDisabled":
                listener.onVideoTracksDisabled();
                break;
            default:
                // Any other name lands here, including Object methods such as toString, equals or
                // hashCode called on the proxy, since a proxy routes those through the handler
                // too.
                throw new IllegalArgumentException("Unknown method [" + methodName + "] was called");
        }
        // All listener methods are void, so null is the only return value.
        return null;
    }
}
