package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Tells whether a view counts as visible.
 */
public interface VisibilityChecker {

    /**
     * Called on the main looper at every check interval of a tracker.
     */
    boolean isVisible(@NonNull View view, @NonNull VisibilityOptions options);
}
