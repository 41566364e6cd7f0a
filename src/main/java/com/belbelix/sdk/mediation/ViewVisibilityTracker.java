/*
 * Polls one view on the main looper through a Runnable that reposts itself every interval, and
 * reports only changes. The first check after resume is always reported. resume restarts polling
 * and forces a fresh report, stop pauses it, and destroy also drops the listener.
 */
package com.belbelix.sdk.mediation;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Watches one view on the UI thread and reports when it becomes visible or invisible.
 */
public class ViewVisibilityTracker implements Runnable {

    /**
     * Shared with VisibilityTracker as its polling interval.
     */
    static final long CHECK_INTERVAL_MILLIS = 100;

    public interface Listener {

        void onViewVisible(@NonNull View view);

        void onViewInvisible(@NonNull View view);
    }

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @NonNull
    private final View view;
    @NonNull
    private final VisibilityOptions options;
    @NonNull
    private final VisibilityChecker checker;
    @Nullable
    private Listener listener;
    /**
     * Null until the first check after resume, which makes that check report whatever it finds.
     */
    @Nullable
    private Boolean visible;

    private ViewVisibilityTracker(@NonNull View view, @NonNull VisibilityOptions options,
            @NonNull VisibilityChecker checker) {
        this.view = view;
        this.options = options;
        this.checker = checker;
    }

    /**
     * A running tracker of the view.
     */
    @Nullable
    public static ViewVisibilityTracker from(@NonNull View view, @NonNull VisibilityOptions options,
            @NonNull VisibilityChecker checker) {
        final ViewVisibilityTracker tracker = new ViewVisibilityTracker(view, options, checker);
        // The tracker starts at once, but the first check is queued rather than run inline, so the
        // caller can set a listener before it runs.
        tracker.resume();
        return tracker;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void resume() {
        // Removing first keeps a single chain of posts when resume is called on a running tracker.
        handler.removeCallbacks(this);
        // Cleared so the next check reports even if the visibility did not change since the last
        // report.
        visible = null;
        handler.post(this);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    public void destroy() {
        stop();
        listener = null;
    }

    @Override
    public void run() {
        final boolean nowVisible = checker.isVisible(view, options);
        // visible is checked for null before the comparison unboxes it. For example, null and then
        // true reports visible; true then true reports nothing.
        if (visible == null || visible != nowVisible) {
            visible = nowVisible;
            if (listener != null) {
                if (nowVisible) {
                    listener.onViewVisible(view);
                } else {
                    listener.onViewInvisible(view);
                }
            }
        }
        // Reposts after every check, whether or not a report was made, so polling continues until
        // stop removes the callback.
        handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
    }
}
