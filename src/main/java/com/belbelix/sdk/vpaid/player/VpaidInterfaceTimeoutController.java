package com.belbelix.sdk.vpaid.player;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each call to the creative's VPAID interface a time to answer with its event; an answer
 * that does not come in time runs the call's timeout action.
 */
public class VpaidInterfaceTimeoutController {

    @NonNull
    private final TimeoutHandler handler;
    private final long timeoutMillis;
    /**
     * Keyed by answer event, so at most one timeout waits per event. The map is not synchronized,
     * and the timeouts touch it on the handler's thread.
     */
    @NonNull
    private final Map<String, Runnable> awaited = new HashMap<>();

    public VpaidInterfaceTimeoutController(@NonNull TimeoutHandler handler, long timeoutMillis) {
        this.handler = handler;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Waits for the event; a wait for the same event that is still running is replaced.
     */
    public void await(@NonNull final String event, @NonNull final Runnable onTimeout) {
        // Clearing an earlier wait first keeps its timeout from still firing.
        answered(event);
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                // Removed before the action runs, so the action may await the same event again.
                awaited.remove(event);
                onTimeout.run();
            }
        };
        awaited.put(event, timeout);
        // For example, 10 000 from the factory fires ten seconds later.
        handler.postDelayed(timeout, timeoutMillis);
    }

    public void answered(@NonNull String event) {
        final Runnable timeout = awaited.remove(event);
        if (timeout != null) {
            handler.removeCallbacks(timeout);
        }
    }

    /**
     * After this, no pending timeout fires.
     */
    public void cancelAll() {
        for (Runnable timeout : awaited.values()) {
            handler.removeCallbacks(timeout);
        }
        awaited.clear();
    }
}
