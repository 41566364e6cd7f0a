/*
 * Passes visibility reports to a delegate only when they differ from the last one passed, so
 * repeated reports of the same state reach it once.
 */
package com.belbelix.sdk.vast.player.ui;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.belbelix.sdk.mediation.ViewVisibilityTracker;

/**
 * Filters view visibility events.
 */
class ViewVisibilityFilter implements ViewVisibilityTracker.Listener {

    /**
     * -1 matches neither state, so the first report of either kind always goes through; it is
     * updated after the delegate call.
     */
    @VisibleForTesting
    int lastReportedState = -1;

    @NonNull
    private final ViewVisibilityTracker.Listener delegate;

    ViewVisibilityFilter(@NonNull final ViewVisibilityTracker.Listener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onViewInvisible(@NonNull final View view) {
        if (lastReportedState == View.INVISIBLE) {
            return;
        }
        delegate.onViewInvisible(view);
        lastReportedState = View.INVISIBLE;
    }

    @Override
    public void onViewVisible(@NonNull final View view) {
        if (lastReportedState == View.VISIBLE) {
            return;
        }
        delegate.onViewVisible(view);
        lastReportedState = View.VISIBLE;
    }
}
