/*
 * Reads where a view sits on the whole screen as a Rect.
 */
package com.belbelix.sdk.mraid;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;

final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The view's on-screen position and size, in pixels.
     */
    @NonNull
    static Rect getViewRect(@NonNull View view) {
        final int[] location = new int[2];
        // Fills location with the top-left x, then y, on the whole screen, so the Rect is in
        // screen coordinates, not parent ones.
        view.getLocationOnScreen(location);
        return MraidRects.createRect(location[0], location[1], view.getWidth(), view.getHeight());
    }
}
