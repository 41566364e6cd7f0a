package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import com.belbelix.sdk.utils.ViewUtils;

/**
 * Monitor that handles scrolling states of the {@link RecyclerView}, ie either idle or scrolling.
 * This is essential when dealing with nested scroll containers
 */
class ScrollMonitor {

    @Nullable
    @VisibleForTesting
    RecyclerScrollListener recyclerListener;

    @Nullable
    @VisibleForTesting
    NestedScrollListener viewListener;

    /**
     * Private constructors, used {@link #attach(RecyclerView, ScrollCallback)} instead
     */
    private ScrollMonitor(@NonNull final RecyclerScrollListener recyclerListener) {
        this.recyclerListener = recyclerListener;
    }

    private ScrollMonitor(@NonNull final NestedScrollListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * Attaches a new listener and returns a new instance of {@link ScrollMonitor}
     *
     * @param recyclerView the recycler view to monitor
     * @param callback     callback to notify about the scrolling state
     * @return a new instance or <code>null</code> if couldn't attach to the expected nested scroll container
     */
    @Nullable
    static ScrollMonitor attach(@NonNull final RecyclerView recyclerView,
                                @NonNull final ScrollCallback callback) {
        // With nested scrolling disabled, scroll state is followed on the nearest NestedScrollView
        // ancestor instead of the RecyclerView's own scroll state.
        if (!recyclerView.isNestedScrollingEnabled()) {
            final NestedScrollView scrollView =
                    ViewUtils.getAncestor(recyclerView, NestedScrollView.class);

            //important note: this needs to be null-safe, at this scope, any hierarchy can be queried
            if (scrollView != null) {
                // The view tree listener fires for any scroll in the window. The listener
                // therefore reads offsets from this scroll view only.
                final NestedScrollListener listener =
                        new NestedScrollListener(callback, scrollView);
                recyclerView.getViewTreeObserver().addOnScrollChangedListener(listener);

                return new ScrollMonitor(listener);
            }
        } else {
            final RecyclerScrollListener listener = new RecyclerScrollListener(callback);
            recyclerView.addOnScrollListener(listener);

            return new ScrollMonitor(listener);
        }

        // Nested scrolling is off and there is no NestedScrollView ancestor, so no listener was
        // added and nothing is monitored.
        return null;
    }

    /**
     * Detach the current listener from the passed {@link RecyclerView}
     *
     * @param recyclerView the recycler view to detach
     */
    void detach(@NonNull final RecyclerView recyclerView) {
        // Removes whichever listener attach added, even if the nested scrolling flag changed since.
        if (viewListener != null) {
            recyclerView.getViewTreeObserver().removeOnScrollChangedListener(viewListener);
        }
        if (recyclerListener != null) {
            recyclerView.removeOnScrollListener(recyclerListener);
        }

        // Both fields are cleared, so a second detach does nothing.
        viewListener = null;
        recyclerListener = null;
    }

    /**
     * Basic scroll callback
     */
    interface ScrollCallback {

        /**
         * Dispatched when a change occurs
         *
         * @param scrolling the reported scrolling state
         */
        void onScrollingChanged(boolean scrolling);
    }

    /**
     * Internal recycler scroll listener
     */
    private static class RecyclerScrollListener extends RecyclerView.OnScrollListener {

        @NonNull
        final ScrollCallback callback;

        RecyclerScrollListener(@NonNull final ScrollCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onScrollStateChanged(@NonNull final RecyclerView recyclerView,
                                         final int newState) {
            // Dragging and settling both count as scrolling. Only SCROLL_STATE_IDLE reports false.
            final boolean scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            callback.onScrollingChanged(scrolling);
        }

        @Override
        public void onScrolled(@NonNull final RecyclerView recyclerView,
                               final int dx, final int dy) {
            // nothing to do on scroll offsets
        }
    }

    /**
     * Internal listener for the scroll changes of an enclosing {@link NestedScrollView}.
     */
    private static class NestedScrollListener implements ViewTreeObserver.OnScrollChangedListener {

        final NestedScrollView scrollView;
        @NonNull
        final ScrollCallback callback;
        /**
         * These hold the scroll view's offsets as of the last scroll change. The settle check
         * compares against them.
         */
        long lastScrollX = 0;
        long lastScrollY = 0;
        /**
         * A basic runnable that reports the current scroll state
         */
        @NonNull
        final Runnable settleCheck = new Runnable() {
            @Override
            public void run() {
                // Scrolling goes on while either offset moved since the last recorded scroll
                // change.
                final boolean scrolling = !((lastScrollX - scrollView.getScrollX() == 0)
                        && (lastScrollY - scrollView.getScrollY() == 0));
                callback.onScrollingChanged(scrolling);
            }
        };

        /**
         * Constructor
         *
         * @param scrollView the scroll view to monitor
         * @param callback   the {@link ScrollCallback} to notify of scroll changes
         */
        NestedScrollListener(@NonNull final ScrollCallback callback,
                             @NonNull final NestedScrollView scrollView) {
            this.callback = callback;
            this.scrollView = scrollView;
            // Seeded from the current position, so the first comparison has a real baseline rather
            // than 0.
            this.lastScrollX = scrollView.getScrollX();
            this.lastScrollY = scrollView.getScrollY();
        }

        @Override
        public void onScrollChanged() {
            // Debounce: each scroll change cancels the pending check. The check therefore runs
            // only 10 ms after the last change.
            scrollView.removeCallbacks(settleCheck);

            // Offsets are recorded now, so the delayed check can tell whether the view moved again
            // in the meantime.
            lastScrollX = scrollView.getScrollX();
            lastScrollY = scrollView.getScrollY();
            scrollView.postDelayed(settleCheck, 10);

            // Reports true immediately on every change. The delayed check reports again once 10 ms
            // pass without a new change.
            callback.onScrollingChanged(true);
        }
    }
}
