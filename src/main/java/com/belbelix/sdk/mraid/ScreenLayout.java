/*
 * Captures four screen regions at one moment, each kept in both raw pixels and dp, and turns the
 * dp values into a script for the mraid object. create measures the display and three views,
 * converts every rect with toDipRect, and builds an immutable instance; buildPlacementScript reads
 * only the dp rects, while the getters hand back the pixel and dp pairs for native layout.
 */
package com.belbelix.sdk.mraid;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Contains information about different bounds of the screen layout.
 */
class ScreenLayout {

    /**
     * Whole display, always starting at 0,0, sized from the display metrics.
     */
    @NonNull
    private final RectPair screenSize;
    @NonNull
    private final RectPair maxSize;
    @NonNull
    private final RectPair defaultPosition;
    @NonNull
    private final RectPair currentPosition;

    /**
     * Private so instances come only from create, which fills every field.
     */
    private ScreenLayout(@NonNull RectPair screenSize,
                         @NonNull RectPair maxSize,
                         @NonNull RectPair defaultPosition,
                         @NonNull RectPair currentPosition) {
        this.screenSize = screenSize;
        this.maxSize = maxSize;
        this.defaultPosition = defaultPosition;
        this.currentPosition = currentPosition;
    }

    @NonNull
    public RectPair getMaxSize() {
        return maxSize;
    }

    @NonNull
    public RectPair getCurrentPosition() {
        return currentPosition;
    }

    @NonNull
    String buildPlacementScript() {
        // Sizes become width and height pairs, positions add left and top; the four setter calls
        // are joined into one script in this order.
        return new StringBuilder()
                .append("mraid.setScreenSize(")
                .append(formatSize(screenSize.getDipRect()))
                .append(");")
                .append("mraid.setMaxSize(")
                .append(formatSize(maxSize.getDipRect()))
                .append(");")
                .append("mraid.setDefaultPosition(")
                .append(formatPosition(defaultPosition.getDipRect()))
                .append(");")
                .append("mraid.setCurrentPosition(")
                .append(formatPosition(currentPosition.getDipRect()))
                .append(")")
                .toString();
    }

    @NonNull
    private static String formatSize(@NonNull Rect size) {
        return size.width() + ", " + size.height();
    }

    @NonNull
    private static String formatPosition(@NonNull Rect position) {
        // A dp rect of 10, 20, 110, 70 gives "10, 20, 100, 50".
        return position.left + ", " + position.top + ", " + position.width() + ", " + position.height();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @NonNull
    static ScreenLayout create(@NonNull Context context,
                               @NonNull View maxSize,
                               @NonNull View defaultPosition,
                               @NonNull View currentPosition) {
        // Display metrics are in pixels, so the screen rect is built in pixels and converted like
        // the views.
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final Rect screenSizeRect = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        final Rect screenSizeDipRect = toDipRect(context, screenSizeRect);
        final RectPair screenSizeRectPair = new RectPair(screenSizeRect, screenSizeDipRect);

        // Each view's rect comes from ViewUtils and gets the same pixel-then-dp treatment.
        final Rect maxSizeRect = ViewUtils.getViewRect(maxSize);
        final Rect maxSizeDipRect = toDipRect(context, maxSizeRect);
        final RectPair maxSizeRectPair = new RectPair(maxSizeRect, maxSizeDipRect);

        final Rect defaultPositionRect = ViewUtils.getViewRect(defaultPosition);
        final Rect defaultPositionDipRect = toDipRect(context, defaultPositionRect);
        final RectPair defaultPositionRectPair = new RectPair(defaultPositionRect, defaultPositionDipRect);

        final Rect currentPositionRect = ViewUtils.getViewRect(currentPosition);
        final Rect currentPositionDipRect = toDipRect(context, currentPositionRect);
        final RectPair currentPositionRectPair = new RectPair(currentPositionRect, currentPositionDipRect);

        return new ScreenLayout(
                screenSizeRectPair,
                maxSizeRectPair,
                defaultPositionRectPair,
                currentPositionRectPair);
    }

    @NonNull
    private static Rect toDipRect(@NonNull Context context, @NonNull Rect pixRect) {
        // Edges are converted one by one, so the dp width and height are differences of converted
        // edges, not converted pixel sizes.
        return new Rect(
                DisplayUtils.pxToDp(context, pixRect.left),
                DisplayUtils.pxToDp(context, pixRect.top),
                DisplayUtils.pxToDp(context, pixRect.right),
                DisplayUtils.pxToDp(context, pixRect.bottom));
    }

    /**
     * Holds one region in raw pixels and in dp; both rects are stored as given and returned
     * without copying, so callers that change them change this pair.
     */
    static class RectPair {

        @NonNull
        private final Rect rawRect;
        @NonNull
        private final Rect dipRect;

        private RectPair(@NonNull Rect rawRect, @NonNull Rect dipRect) {
            this.rawRect = rawRect;
            this.dipRect = dipRect;
        }

        @NonNull
        Rect getRect() {
            return rawRect;
        }

        @NonNull
        Rect getDipRect() {
            return dipRect;
        }
    }
}
