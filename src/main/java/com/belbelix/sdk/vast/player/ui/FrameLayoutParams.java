/*
 * Wraps one FrameLayout.LayoutParams that starts as wrap-content both ways; each setter changes it
 * and returns the builder for chaining.
 */
package com.belbelix.sdk.vast.player.ui;

import android.widget.FrameLayout;

/**
 * Builds FrameLayout parameters step by step.
 */
public class FrameLayoutParams {

    private final FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    public FrameLayoutParams setWidth(int width) {
        params.width = width;
        return this;
    }

    public FrameLayoutParams setHeight(int height) {
        params.height = height;
        return this;
    }

    public FrameLayoutParams setGravity(int gravity) {
        params.gravity = gravity;
        return this;
    }

    /**
     * Returns the same object on every call, not a copy, so setting after build changes params
     * already given to a view.
     */
    public FrameLayout.LayoutParams build() {
        return params;
    }
}
