/*
 * Reads device and connection facts from a Context on demand: location, screen size and layout,
 * mobile operator codes and network kind. Every method is static and queries system services or
 * resources again on each call, so results reflect the moment of the call and nothing is cached. A
 * missing service, permission or fix yields null, or a fallback string or object, instead of a
 * value.
 */
package com.belbelix.sdk.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.belbelix.sdk.network.MobileNetworkOperatorParams;
import com.belbelix.sdk.network.VisitorDetectedLocation;

/**
 * What the requests tell about the device.
 */
public final class DeviceUtils {

    /**
     * Never instantiated; the class only groups static methods.
     */
    private DeviceUtils() {
    }

    @NonNull
    public static VisitorDetectedLocation getVisitorDetectedLocation(@NonNull Context context) {
        // Null when the permission is missing, the manager is absent or no fix is cached.
        final Location location = getLocation(context);
        // The result is never null: without a location both coordinates are passed as null.
        return location == null ? new VisitorDetectedLocation(null, null)
                : new VisitorDetectedLocation(location.getLatitude(), location.getLongitude());
    }

    /**
     * The last known location, or null without the permission or a fix.
     */
    @Nullable
    @SuppressWarnings("MissingPermission")
    public static Location getLocation(@NonNull Context context) {
        // Only the coarse permission is checked, which covers the network provider queried below.
        // Without it the method returns before touching LocationManager.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reads the network provider's cached fix only and requests no new one, so the location
        // may be old, or null if nothing is cached.
        return manager == null ? null : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Screen size in pixels.
     */
    @NonNull
    public static Point getDisplaySize(@NonNull Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isTablet(@NonNull Context context) {
        // The mask keeps only the size bits of screenLayout. LARGE and XLARGE both compare as at
        // least LARGE, so both count as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Nullable
    public static MobileNetworkOperatorParams getMobileNetworkOperatorParams(@NonNull Context context) {
        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string is MCC followed by MNC; for example, "310260" splits into "310" and
        // "260" below.
        final String operator = manager == null ? null : manager.getNetworkOperator();
        // Fewer than four characters cannot hold a three-digit MCC plus at least one MNC digit. An
        // empty operator string also returns null here.
        if (operator == null || operator.length() < 4) {
            return null;
        }
        return new MobileNetworkOperatorParams(operator.substring(0, 3), operator.substring(3));
    }

    /**
     * "PORTRAIT" or "LANDSCAPE".
     */
    @NonNull
    public static String getScreenOrientation(@NonNull Context context) {
        // Any value other than landscape, including undefined or square, reports "PORTRAIT".
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "LANDSCAPE" : "PORTRAIT";
    }

    /**
     * "WIFI", "MOBILE", "OTHER", or "NONE" with no network.
     */
    @NonNull
    @SuppressWarnings("MissingPermission")
    public static String getNetworkType(@NonNull Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The suppressed warning covers the network-state permission that getActiveNetworkInfo
        // needs at run time.
        final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected yet counts as "NONE".
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            // Any type other than Wi-Fi and mobile, such as Ethernet or VPN, maps to "OTHER".
            default:
                return "OTHER";
        }
    }
}
