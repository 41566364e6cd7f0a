package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * A view is visible when it is shown together with all its ancestors, and enough of its area is
 * on screen.
 */
public class HierarchyVisibilityChecker extends StandaloneVisibilityChecker {

    @Override
    public boolean isVisible(@NonNull View view, @NonNull VisibilityOptions options) {
        // isShown() is false if this view or any ancestor is not VISIBLE or not attached, and then
        // the rectangle check is skipped.
        return view.isShown() && super.isVisible(view, options);
    }
}
