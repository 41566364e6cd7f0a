package com.belbelix.sdk.mediation;

/**
 * The share of a view's area, in percent, that must be on screen for it to count as visible.
 */
public class VisibilityOptions {

    /**
     * Not range-checked here; for example, 50 means half of the view's area must be on screen.
     */
    public final int minVisiblePercent;

    public VisibilityOptions(int minVisiblePercent) {
        this.minVisiblePercent = minVisiblePercent;
    }
}
