/*
 * Backs a dynamic proxy for ExoPlayer's player event listener. Each call is forwarded, by method
 * name, to a ReflectiveExoPlayer.PlayerEventListener, with its arguments cast to the expected
 * types.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class PlayerEventInvocationHandler implements InvocationHandler {

    @NonNull
    private final ReflectiveExoPlayer.PlayerEventListener listener;

    PlayerEventInvocationHandler(@NonNull ReflectiveExoPlayer.PlayerEventListener playerEventListener) {
        this.listener = playerEventListener;
    }

    @Override
    public Object invoke(@NonNull Object proxy,
                         @NonNull Method method, @NonNull Object[] args) throws Throwable {

        String methodName = method.getName();

        // Dispatch uses the method name only, so argument positions must match the library's
        // parameter order.
        switch (methodName) {
            case "onTracksChanged":
                listener.onTracksChanged(args[0], args[1]);
                break;

            case "onTimelineChanged":
                listener.onTimelineChanged(args[0], args[1]);
                break;

            case "onPlayerStateChanged":
                // The casts unbox the boolean and int arguments; a null argument here would throw
                // NullPointerException.
                listener.onPlayerStateChanged((boolean) args[0], (int) args[1]);
                break;

            case "onPlayerError":
                // The raw error is wrapped so that its type can later be read through reflection.
                listener.onPlayerError(new PlaybackException((Exception) args[0]));
                break;

            case "onPositionDiscontinuity":
                listener.onPositionDiscontinuity();
                break;

            case "onPlaybackParametersChanged":
                listener.onPlaybackParametersChanged(args[0]);
                break;

            case "onLoadingChanged":
                listener.onLoadingChanged((boolean) args[0]);
                break;

            case "onRepeatModeChanged":
                listener.onRepeatModeChanged((int) args[0]);
                break;

            // A finished seek needs nothing from the listener.
            case "onSeekProcessed":
                break;

            default:
                // Unlisted callbacks, including Object methods called on the proxy, throw
                // IllegalArgumentException back to the caller.
                throw new IllegalArgumentException("Unknown method [" + methodName + "] was called");
        }

        return null;
    }
}
