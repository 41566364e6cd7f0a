/*
 * Turns a running ViewVisibilityTracker into a one-shot impression. The first visible report stops
 * the tracker and calls recordImpression; invisible reports are ignored.
 */
package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Records one impression of a view once it meets its impression options.
 */
public class ViewImpressionTracker implements ViewVisibilityTracker.Listener {

    public interface Listener {

        void recordImpression(@NonNull View view);
    }

    @NonNull
    private final ViewVisibilityTracker tracker;
    @NonNull
    private final Listener listener;

    ViewImpressionTracker(@NonNull ViewVisibilityTracker tracker, @NonNull Listener listener) {
        this.tracker = tracker;
        this.listener = listener;
        // from() queued the tracker's first check on the main looper and did not run it inline.
        // Registering here, on the UI thread, still catches that first check.
        tracker.setListener(this);
    }

    @Override
    public void onViewVisible(@NonNull View view) {
        // Destroying first detaches this listener from the tracker, so later checks reach no one
        // and the impression is recorded once.
        tracker.destroy();
        listener.recordImpression(view);
    }

    @Override
    public void onViewInvisible(@NonNull View view) {
    }

    void destroy() {
        tracker.destroy();
    }
}
