/*
 * Builds layout params for a resized view. The pixel offsets are added to the old rect's top-left
 * corner, and the size comes from the pixel width and height. When offscreen placement is not
 * allowed, the size is checked against maxRect and the position is clamped inside it. Margins are
 * then measured from maxRect's top-left corner. A MraidActionException tagged "resize" is thrown
 * when the size does not fit.
 */
package com.belbelix.sdk.mraid.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.belbelix.sdk.mraid.MraidActionException;
import com.belbelix.sdk.mraid.MraidRects;
import com.belbelix.sdk.mraid.model.ResizeProperties;

/**
 * Helper class for generating MarginLayoutParams from ResizeProperties
 */
public class ResizeLayoutHelper
{

    @NonNull
    public static ViewGroup.MarginLayoutParams createLayoutParams(@NonNull Context context,
            @NonNull ResizeProperties resizeProperties, @NonNull Rect oldRect,
            @NonNull Rect maxRect)
            throws MraidActionException
    {
        // The offsets, width and height all go through the Px getters, so the rect is in pixels.
        final Rect adPropertyRect = MraidRects.createRect(
                oldRect.left + resizeProperties.getOffsetXPx(context),
                oldRect.top + resizeProperties.getOffsetYPx(context),
                resizeProperties.getWidthPx(context),
                resizeProperties.getHeightPx(context));

        if (!resizeProperties.isAllowOffscreen())
        {
            // This check runs only when offscreen placement is disallowed; otherwise the requested
            // position is kept and margins may be negative. The message quotes the unconverted
            // values.
            if (adPropertyRect.width() > maxRect.width() || adPropertyRect.height() > maxRect.height())
            {
                throw new MraidActionException(
                        "Cannot show the ad within the max allowed size [" + maxRect.width() + "x" +
                                maxRect.height() + "]. Resize properties: size [" + resizeProperties.getWidth() +
                                "x" + resizeProperties.getHeight() + "] and offset [" +
                                resizeProperties.getOffsetX() + "x" + resizeProperties.getOffsetY() + "]",
                        "resize");
            }

            // The size check above keeps min no greater than max here; for example, maxRect 0 to
            // 1000, width 300 and left 850 gives clamp(0, 700, 850) = 700.
            int xPosition = clamp(maxRect.left, maxRect.right - adPropertyRect.width(), adPropertyRect.left);
            int yPosition = clamp(maxRect.top, maxRect.bottom - adPropertyRect.height(), adPropertyRect.top);

            adPropertyRect.offsetTo(xPosition, yPosition);
        }

        final ViewGroup.MarginLayoutParams layoutParams =
                new ViewGroup.MarginLayoutParams(adPropertyRect.width(), adPropertyRect.height());
        // For example, a rect left of 700 with maxRect left of 100 gives leftMargin 600.
        layoutParams.leftMargin = adPropertyRect.left - maxRect.left;
        layoutParams.topMargin = adPropertyRect.top - maxRect.top;
        return layoutParams;
    }

    /**
     * Returns min when value is below it and max when value is above it; if min exceeds max, min
     * wins.
     */
    private static int clamp(int min, int max, int value)
    {
        return Math.max(min, Math.min(value, max));
    }
}
