/*
 * Runs a repeating 250 ms tick on a Handler: start posts the first tick, each tick posts the next,
 * and stop removes the pending one. The started flag is also checked inside the tick, so a tick
 * already dispatched after stop ends the loop; after destroy, start does nothing and the listener
 * is dropped.
 */
package com.belbelix.sdk.vast.player;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Ticks its listener on the handler's thread while started; starting again does not add a second
 * tick loop.
 */
class TinyScheduler {

    private static final long TICK_MILLIS = 250;

    @NonNull
    private final Handler handler;
    @Nullable
    private Listener listener;
    private boolean started;
    private boolean destroyed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Without this check a tick that runs after stop would post itself again and restart
            // the loop.
            if (!started) {
                return;
            }
            if (listener != null) {
                listener.onTick();
            }
            // Posted after the listener returns, so each tick comes 250 ms after the previous one
            // finished.
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    TinyScheduler(@NonNull Handler handler) {
        this.handler = handler;
    }

    void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    void start() {
        if (started || destroyed) {
            return;
        }
        started = true;
        handler.postDelayed(tick, TICK_MILLIS);
    }

    void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    void destroy() {
        stop();
        // Set after stop so any later start stays a no-op.
        destroyed = true;
        listener = null;
    }

    interface Listener {
        void onTick();
    }
}
