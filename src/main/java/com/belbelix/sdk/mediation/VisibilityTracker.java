/*
 * Polls a set of views in one main-looper Runnable every ViewVisibilityTracker interval, each view
 * with its own checker and options. Each pass gathers the views whose visibility changed into two
 * lists and makes one listener call for the whole batch. A view's first pass is always reported,
 * because its last state starts null. Views are checked in the order they were added; destroy
 * stops polling and forgets both the views and the listener.
 */
package com.belbelix.sdk.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Printer;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches many views on the UI thread and reports, at each change, which are visible and which are
 * not.
 */
public class VisibilityTracker implements Runnable {

    public interface Listener {

        void onVisibilityChanged(@NonNull List<View> visible, @NonNull List<View> invisible);
    }

    /**
     * Per-view checker, options and last reported state.
     */
    private static final class Entry {

        final VisibilityChecker checker;
        final VisibilityOptions options;
        @Nullable
        Boolean visible;

        Entry(VisibilityChecker checker, VisibilityOptions options) {
            this.checker = checker;
            this.options = options;
        }
    }

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @NonNull
    private final Map<View, Entry> views = new LinkedHashMap<>();
    @Nullable
    private Listener listener;

    @NonNull
    public static VisibilityTracker build(@NonNull Context context) {
        return new VisibilityTracker();
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void addView(@NonNull View view, @NonNull VisibilityChecker checker, @NonNull VisibilityOptions options) {
        // Re-adding a view replaces its entry, resetting its state, so the next pass reports it
        // again.
        views.put(view, new Entry(checker, options));
        // Restarts the poll so the new view is checked on the next loop turn, not after the rest
        // of an interval.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void destroy() {
        handler.removeCallbacks(this);
        views.clear();
        listener = null;
    }

    public void dump(@NonNull Printer printer, @NonNull String indent) {
        printer.println(indent + "VisibilityTracker: " + views.size() + " views");
    }

    @Override
    public void run() {
        final List<View> visible = new ArrayList<>();
        final List<View> invisible = new ArrayList<>();
        for (Map.Entry<View, Entry> item : views.entrySet()) {
            final Entry entry = item.getValue();
            final boolean now = entry.checker.isVisible(item.getKey(), entry.options);
            // For example, a view that is visible on its first pass goes into the visible list; it
            // is not listed on later passes while it stays visible.
            if (entry.visible == null || entry.visible != now) {
                entry.visible = now;
                (now ? visible : invisible).add(item.getKey());
            }
        }
        // A pass with no changes makes no callback.
        if (listener != null && (!visible.isEmpty() || !invisible.isEmpty())) {
            listener.onVisibilityChanged(visible, invisible);
        }
        // Reposts on every pass, even when no views are left, until destroy removes the callback.
        handler.postDelayed(this, ViewVisibilityTracker.CHECK_INTERVAL_MILLIS);
    }
}
