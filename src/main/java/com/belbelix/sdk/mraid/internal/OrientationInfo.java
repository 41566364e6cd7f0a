package com.belbelix.sdk.mraid.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

/**
 * Model for orientation info.
 */
public class OrientationInfo {
    @NonNull
    private final String orientation;
    private final boolean orientationRequested;

    private OrientationInfo(@NonNull String orientation, boolean orientationRequested) {
        this.orientation = orientation;
        this.orientationRequested = orientationRequested;
    }

    @NonNull
    public String buildScript() {
        // The orientation name is sent as a string: mraid.setCurrentAppOrientation('portrait', true).
        return "mraid.setCurrentAppOrientation('"
                + orientation + "', " + orientationRequested + ")";
    }

    @NonNull
    public String getOrientation() {
        return orientation;
    }

    public boolean getOrientationRequested() {
        return orientationRequested;
    }

    /**
     * Builds the current orientation info based on the given activity.
     *
     * @param activity Activity to retrieve current orientation info from
     */
    @NonNull
    public static OrientationInfo fromActivity(@NonNull Activity activity) {
        return new OrientationInfo(
                getOrientationName(activity),
                activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        );
    }

    @NonNull
    public static String getOrientationName(@NonNull Context context) {
        // Anything other than portrait, including undefined or square configurations, is reported
        // as "landscape".
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";
    }
}
