/*
 * Counts a view as visible when enough of its own area is on screen, ignoring ancestors'
 * visibility flags.
 */
package com.belbelix.sdk.mediation;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * Measures only the view's own visible rectangle against its area.
 */
public class StandaloneVisibilityChecker implements VisibilityChecker {

    @Override
    public boolean isVisible(@NonNull View view, @NonNull VisibilityOptions options) {
        final Rect visible = new Rect();
        if (view.getParent() == null || !view.getGlobalVisibleRect(visible)) {
            return false;
        }
        final long area = (long) view.getWidth() * view.getHeight();
        // The check cross-multiplies instead of dividing, in long arithmetic so the products
        // cannot overflow. For a 100x100 view with a 60x100 visible part at 50%, 6000*100 = 600000
        // is at least 10000*50 = 500000, so the view is visible. A percent below 1 is raised to 1,
        // so at least some pixels must show.
        return area > 0 && (long) visible.width() * visible.height() * 100 >= area * Math.max(options.minVisiblePercent, 1);
    }
}
