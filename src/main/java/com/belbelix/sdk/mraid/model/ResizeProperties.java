/*
 * Immutable resize request with width, height, x and y offsets and an offscreen flag. The four
 * numbers are stored as parsed and converted to pixels on each call through DisplayUtils.dpToPx
 * with the given Context. Only the nested parser builds instances. It reads string entries from a
 * map once and yields null when any of the four numeric entries is missing, empty or not an
 * integer.
 */
package com.belbelix.sdk.mraid.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.text.TextUtils;

import com.belbelix.sdk.mraid.DisplayUtils;

import java.util.Map;

public class ResizeProperties
{

    /**
     * These hold the parsed numbers unchanged; the Px getters convert them again on each call, so
     * the result follows the Context passed in.
     */
    private final int width;
    private final int height;
    private final int offsetX;
    private final int offsetY;
    private final boolean allowOffscreen;

    /**
     * Private, so every instance comes from the parser with all four integers parsed.
     */
    private ResizeProperties(int width, int height, int offsetX, int offsetY, boolean allowOffscreen)
    {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.allowOffscreen = allowOffscreen;
    }

    public int getWidth()
    {
        return width;
    }

    @Px
    public int getWidthPx(@NonNull Context context)
    {
        return DisplayUtils.dpToPx(context, width);
    }

    public int getHeight()
    {
        return height;
    }

    @Px
    public int getHeightPx(@NonNull Context context)
    {
        return DisplayUtils.dpToPx(context, height);
    }

    public int getOffsetX()
    {
        return offsetX;
    }

    @Px
    public int getOffsetXPx(@NonNull Context context)
    {
        return DisplayUtils.dpToPx(context, offsetX);
    }

    public int getOffsetY()
    {
        return offsetY;
    }

    @Px
    public int getOffsetYPx(@NonNull Context context)
    {
        return DisplayUtils.dpToPx(context, offsetY);
    }

    public boolean isAllowOffscreen()
    {
        return allowOffscreen;
    }

    public static class ResizePropertiesParser
    {

        @Nullable
        private final String widthString;

        @Nullable
        private final String heightString;

        @Nullable
        private final String offsetXString;

        @Nullable
        private final String offsetYString;

        @Nullable
        private final String allowOffscreenString;

        /**
         * Keys are matched exactly, so "Width" is not found; a missing key leaves its field null,
         * and later changes to the map are not seen.
         */
        public ResizePropertiesParser(@NonNull Map<String, String> rawData)
        {
            widthString = rawData.get("width");
            heightString = rawData.get("height");
            offsetXString = rawData.get("offsetX");
            offsetYString = rawData.get("offsetY");
            allowOffscreenString = rawData.get("allowOffscreen");
        }

        @Nullable
        public ResizeProperties toResizeProperties()
        {
            // TextUtils.isEmpty treats null and "" alike; allowOffscreen is not checked because a
            // missing value simply parses to false.
            if (TextUtils.isEmpty(widthString) || TextUtils.isEmpty(heightString) ||
                    TextUtils.isEmpty(offsetXString) || TextUtils.isEmpty(offsetYString))
            {
                return null;
            }
            try
            {
                // parseInt accepts an optional sign, so "320" gives 320 and "-10" gives -10, while
                // "12.5", " 50" or a number beyond int range throws and yields null. parseBoolean
                // is true only for "true" in any letter case.
                return new ResizeProperties(
                        Integer.parseInt(widthString),
                        Integer.parseInt(heightString),
                        Integer.parseInt(offsetXString),
                        Integer.parseInt(offsetYString),
                        Boolean.parseBoolean(allowOffscreenString)
                );
            }
            catch (NumberFormatException ignored)
            {
                return null;
            }
        }
    }
}
