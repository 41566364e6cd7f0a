/*
 * Keeps at most one impression tracker per view, in a WeakHashMap keyed by the view. add refuses a
 * view that is already tracked. clear stops and detaches every tracker and then forgets all views;
 * dump reports only their count.
 */
package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;
import android.util.Printer;
import android.view.View;

import java.util.WeakHashMap;

/**
 * One impression tracker per view.
 */
public class ViewImpressionTrackerManager {

    @NonNull
    private final WeakHashMap<View, ViewImpressionTracker> trackers = new WeakHashMap<>();

    /**
     * False when the view is tracked already or no tracker can be made for it.
     */
    public boolean add(@NonNull View view, @NonNull ViewImpressionTracker.Listener listener,
            @NonNull ImpressionOptions options, @NonNull VisibilityChecker checker) {
        // A repeated add leaves the existing tracker and its listener in place.
        if (trackers.containsKey(view)) {
            return false;
        }
        final ViewVisibilityTracker tracker = ViewVisibilityTracker.from(view, options, checker);
        if (tracker == null) {
            return false;
        }
        // The ViewImpressionTracker constructor registers itself as the tracker's listener.
        trackers.put(view, new ViewImpressionTracker(tracker, listener));
        return true;
    }

    public void clear() {
        // Each tracker is destroyed before the map is emptied, which removes its pending checks
        // and detaches its listener.
        for (ViewImpressionTracker tracker : trackers.values()) {
            tracker.destroy();
        }
        trackers.clear();
    }

    public void dump(@NonNull Printer printer, @NonNull String indent) {
        printer.println(indent + "ViewImpressionTrackerManager: " + trackers.size() + " views");
    }
}
