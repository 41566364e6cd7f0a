/*
 * Wraps one RelativeLayout.LayoutParams that starts as wrap-content both ways; each setter or rule
 * changes it and returns the builder for chaining.
 */
package com.belbelix.sdk.vast.player.ui;

import android.widget.RelativeLayout;

/**
 * Builds RelativeLayout parameters step by step.
 */
public class RelativeLayoutParams {

    private final RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    public RelativeLayoutParams setWidth(int width) {
        params.width = width;
        return this;
    }

    public RelativeLayoutParams setHeight(int height) {
        params.height = height;
        return this;
    }

    /**
     * For verbs without an anchor, such as parent alignment; the rule is set to
     * RelativeLayout.TRUE.
     */
    public RelativeLayoutParams addRule(int verb) {
        params.addRule(verb);
        return this;
    }

    public RelativeLayoutParams addRule(int verb, int subject) {
        params.addRule(verb, subject);
        return this;
    }

    /**
     * Returns the same object each call, so later changes reach params already in use.
     */
    public RelativeLayout.LayoutParams build() {
        return params;
    }
}
