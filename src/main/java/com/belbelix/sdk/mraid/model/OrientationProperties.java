/*
 * Holds whether orientation may change and a forced-orientation string, and maps that string to an
 * ActivityInfo screen-orientation constant.
 */
package com.belbelix.sdk.mraid.model;

import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;

/**
 * Represents the orientation properties.
 */
public final class OrientationProperties
{

    public final boolean allowOrientationChange;

    @NonNull
    public final String forceOrientation;

    public OrientationProperties(boolean allowOrientationChange,
            @NonNull String forceOrientation)
    {
        this.allowOrientationChange = allowOrientationChange;
        this.forceOrientation = forceOrientation;
    }

    public int getOrientation()
    {
        // Only the exact lowercase "portrait" and "landscape" map to constants; "none" and any
        // other string give -1, the value of SCREEN_ORIENTATION_UNSPECIFIED.
        switch (forceOrientation)
        {
            case "portrait":
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            case "landscape":
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

            case "none":
            default:
                return -1;
        }
    }

    public static OrientationProperties createDefault()
    {
        // Allows changes and forces nothing, so getOrientation returns -1.
        return new OrientationProperties(true, "none");
    }
}
