/*
 * Backs the proxied ExtractorMediaSource.EventListener by dispatching each call, by method name,
 * to an SDK LoadErrorListener.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class LoadErrorListenerInvocationHandler implements InvocationHandler {

    @NonNull
    private final ExtractorMediaSourceSpec.LoadErrorListener listener;

    LoadErrorListenerInvocationHandler(@NonNull
                                               ExtractorMediaSourceSpec.LoadErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(@NonNull Object proxy, @NonNull Method method,
                         @NonNull Object[] args) throws Throwable {

        String methodName = method.getName();

        // Matching uses the name only, the first argument is cast to IOException, and the handler
        // returns null for every call it accepts.
        switch (methodName) {
            case "onLoadError":
                listener.onLoadError((IOException) args[0]);
                break;
            default:
                // Any other method name throws IllegalArgumentException, including Object methods
                // such as toString invoked on the proxy.
                throw new IllegalArgumentException("Unknown method [" + methodName + "] was called");
        }

        return null;
    }
}
