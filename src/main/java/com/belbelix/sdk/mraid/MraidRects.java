/*
 * Builds a Rect from left, top, width and height: left 10 and width 20 give right 30.
 */
package com.belbelix.sdk.mraid;

import android.graphics.Rect;
import android.support.annotation.NonNull;

public final class MraidRects {

    private MraidRects() {
    }

    @NonNull
    public static Rect createRect(int left, int top, int width, int height) {
        return new Rect(left, top, left + width, top + height);
    }
}
