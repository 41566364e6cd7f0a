/*
 * Tells a listener which adapter positions are on screen each time scrolling stops. attach
 * registers this object as the ScrollMonitor callback, and onScrollingChanged(false) computes a
 * VisibleRange from the first and last visible children. ChildFinderCache keeps one
 * VisibleChildFinder per layout manager, and that finder scans the layout manager's children for
 * the first and last whose decorated bounds overlap the padded viewport. If any step yields null
 * (no RecyclerView, no layout manager, no visible child, no adapter position), the listener is not
 * called.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Printer;
import android.view.View;

class ViewPositionTracker implements ScrollMonitor.ScrollCallback {

    interface VisibleRangeListener {

        void onVisibleRangeChanged(@NonNull VisibleRange range);

    }

    @NonNull
    private final VisibleRangeListener listener;
    @NonNull
    private final ChildFinderCache visibleChildFinder;

    @Nullable
    private RecyclerView recyclerView;
    @Nullable
    private ScrollMonitor scrollObserver;

    ViewPositionTracker(
            @NonNull final VisibleRangeListener listener) {
        this(new ChildFinderCache(), listener);
    }

    @VisibleForTesting
    ViewPositionTracker(
            @NonNull final ChildFinderCache visibleChildFinder,
            @NonNull final VisibleRangeListener listener) {
        this.visibleChildFinder = visibleChildFinder;
        this.listener = listener;
    }

    void attach(
            @NonNull final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.scrollObserver = ScrollMonitor.attach(recyclerView, this);
    }

    /**
     * Clearing recyclerView makes later callbacks and currentVisibleRange do nothing;
     * scrollObserver keeps its old reference but is only used again after a new attach replaces
     * it.
     */
    void detach() {
        if (recyclerView != null && scrollObserver != null) {
            scrollObserver.detach(recyclerView);
        }

        recyclerView = null;
    }

    @Nullable
    VisibleRange currentVisibleRange() {
        if (recyclerView == null) {
            return null;
        }

        return computeVisibleRange(recyclerView);
    }

    @Nullable
    @VisibleForTesting
    VisibleRange computeVisibleRange(
            @NonNull final RecyclerView recyclerView) {

        // Called on every computation so that a swapped layout manager drops the cached finder,
        // which holds the old manager and its orientation helper.
        visibleChildFinder.setLayoutManager(recyclerView.getLayoutManager());
        final View firstVisibleChild = visibleChildFinder.getFirstVisibleChild();
        final View lastVisibleChild = visibleChildFinder.getLastVisibleChild();

        if (firstVisibleChild == null || lastVisibleChild == null) {
            return null;
        }

        // getChildAdapterPosition gives NO_POSITION for a child without a current adapter
        // position, for example one pending removal, and then no range is reported.
        final int start = recyclerView.getChildAdapterPosition(firstVisibleChild);
        final int end = recyclerView.getChildAdapterPosition(lastVisibleChild);
        if (start != RecyclerView.NO_POSITION && end != RecyclerView.NO_POSITION) {
            return new VisibleRange(start, end);
        }

        return null;
    }

    @Override
    public void onScrollingChanged(
            final boolean scrolling) {

        // Ranges are computed only when scrolling stops, not on every scroll step.
        if (recyclerView != null && !scrolling) {
            final VisibleRange range = currentVisibleRange();
            if (range != null) {
                listener.onVisibleRangeChanged(range);
            }
        }
    }

    void dump(
            @NonNull final Printer printer,
            @NonNull final String prefix) {

        printer.println(prefix + "ViewPositionTracker"
                + " {" + Integer.toHexString(System.identityHashCode(this)) + "}");
    }

    @VisibleForTesting
    static final class VisibleChildFinder {

        @NonNull
        private final RecyclerView.LayoutManager lm;
        @Nullable
        @VisibleForTesting
        final OrientationHelper orientationHelper;

        VisibleChildFinder(
                @NonNull final RecyclerView.LayoutManager lm) {
            this(lm, createOrientationHelper(lm));
        }

        @VisibleForTesting
        VisibleChildFinder(
                @NonNull final RecyclerView.LayoutManager lm,
                @Nullable final OrientationHelper orientationHelper) {
            this.lm = lm;
            this.orientationHelper = orientationHelper;
        }

        @Nullable
        private static OrientationHelper createOrientationHelper(
                @NonNull final RecyclerView.LayoutManager lm) {

            // A layout manager that scrolls on both axes has no single axis to measure, so no
            // helper is made and every search returns null; one that scrolls on neither axis gets
            // the horizontal helper.
            if (lm.canScrollVertically() && lm.canScrollHorizontally()) {
                return null;
            } else if (lm.canScrollVertically()) {
                return OrientationHelper.createVerticalHelper(lm);
            } else {
                return OrientationHelper.createHorizontalHelper(lm);
            }
        }

        @Nullable
        @VisibleForTesting
        View findFirstVisibleChild() {
            return findVisibleChild(0, lm.getChildCount());
        }

        @Nullable
        @VisibleForTesting
        View findLastVisibleChild() {
            return findVisibleChild(lm.getChildCount() - 1, -1);
        }

        @Nullable
        private View findVisibleChild(
                final int start,
                final int end) {

            if (orientationHelper == null) {
                return null;
            }

            final int boundsStart = orientationHelper.getStartAfterPadding();
            final int boundsEnd = orientationHelper.getEndAfterPadding();
            // The first-child search runs from 0 up to childCount exclusive and the last-child
            // search from childCount - 1 down to -1 exclusive; with no children both loops are
            // skipped and null is returned.
            final int diff = end > start ? 1 : -1;
            for (int i = start; i != end; i += diff) {
                final View child = lm.getChildAt(i);
                final int childStart = orientationHelper.getDecoratedStart(child);
                final int childEnd = orientationHelper.getDecoratedEnd(child);

                // Partial visibility counts: a child spanning 100 to 200 against bounds 0 to 150
                // is visible, but a child whose end equals boundsStart is not.
                if (childStart < boundsEnd && childEnd > boundsStart) {
                    return child;
                }
            }

            return null;
        }

    }

    /**
     * Holds the last layout manager seen and builds its VisibleChildFinder only when a child is
     * first requested.
     */
    static class ChildFinderCache {

        @Nullable
        private RecyclerView.LayoutManager layoutManager;
        @Nullable
        private VisibleChildFinder finder;

        private void setLayoutManager(
                @Nullable final RecyclerView.LayoutManager layoutManager) {

            // Compares by reference, so only a different layout manager object resets the finder.
            if (this.layoutManager != layoutManager) {
                this.layoutManager = layoutManager;
                finder = null;
            }
        }

        @Nullable
        View getFirstVisibleChild() {
            if (layoutManager == null) {
                return null;
            }

            return getOrCreateFinder(layoutManager).findFirstVisibleChild();
        }

        @Nullable
        View getLastVisibleChild() {
            if (layoutManager == null) {
                return null;
            }

            return getOrCreateFinder(layoutManager).findLastVisibleChild();
        }

        @NonNull
        private VisibleChildFinder getOrCreateFinder(
                @NonNull final RecyclerView.LayoutManager layoutManager) {

            if (finder == null) {
                finder = new VisibleChildFinder(layoutManager);
            }

            return finder;
        }
    }
}
