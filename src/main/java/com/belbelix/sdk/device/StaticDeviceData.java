/*
 * Process-wide singleton holding device values gathered once: the user agent, a persisted install
 * id, the display size and the locale. getInstance builds it lazily under the class lock, and
 * every later caller gets the same object. Values that can change afterwards, such as the display
 * size after rotation or the system locale, keep their first reading. The install id is kept in
 * SharedPreferences, so it survives restarts but is regenerated when the preference is missing.
 */
package com.belbelix.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.WebSettings;

import java.util.Locale;
import java.util.UUID;

/**
 * Device values that do not change while the process runs, computed once.
 */
public final class StaticDeviceData {

    /**
     * Read from Build when the class loads, so no Context is needed.
     */
    public static final String VENDOR = Build.MANUFACTURER;
    public static final String MODEL = Build.MODEL;
    public static final String OS_VERSION = Build.VERSION.RELEASE;

    /**
     * Only read and written inside the synchronized getInstance.
     */
    private static StaticDeviceData instance;

    @NonNull
    private final String userAgent;
    @NonNull
    private final DeviceId deviceId;
    @NonNull
    private final Point displaySize;
    @NonNull
    private final DeviceLocale deviceLocale;

    public static final class DeviceLocale {

        @NonNull
        public final String country;
        @NonNull
        public final String language;

        DeviceLocale(@NonNull Locale locale) {
            country = locale.getCountry();
            language = locale.getLanguage();
        }
    }

    private StaticDeviceData(@NonNull Context context) {
        userAgent = WebSettings.getDefaultUserAgent(context);
        // An install id of the SDK's own, kept across runs.
        final SharedPreferences preferences = context.getSharedPreferences("belbelix", Context.MODE_PRIVATE);
        // Null on first use or when the preference was removed. A random UUID is then made and
        // written with apply, which saves it asynchronously.
        String id = preferences.getString("installId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("installId", id).apply();
        }
        deviceId = new DeviceId(id, "INSTALL_ID");
        // Measured once, so after rotation this still holds the size of the first orientation.
        displaySize = DeviceUtils.getDisplaySize(context);
        // Taken at first use; a later change of the system locale is not seen.
        deviceLocale = new DeviceLocale(Locale.getDefault());
    }

    @NonNull
    public static synchronized StaticDeviceData getInstance(@NonNull Context context) {
        if (instance == null) {
            // The application context is used for the preferences and WebSettings, so construction
            // does not depend on the caller's Activity.
            instance = new StaticDeviceData(context.getApplicationContext());
        }
        return instance;
    }

    @NonNull
    public String getUserAgent() {
        return userAgent;
    }

    @NonNull
    public DeviceId getDeviceId() {
        return deviceId;
    }

    @NonNull
    public Point getDisplaySize() {
        return displaySize;
    }

    @NonNull
    public DeviceLocale getDeviceLocale() {
        return deviceLocale;
    }
}
