/*
 * Sends every SDK message to the Android log under one tag, mapping each level to the matching Log
 * method. Optional tags become a bracketed prefix.
 */
package com.belbelix.sdk.logger;

import android.text.TextUtils;
import android.util.Log;

/**
 * Static logging facade of the SDK. The {@code (String, String...)} forms are also looked up by
 * reflection from VASTLog and MRAIDLog.
 */
public final class Logger {

    /**
     * One tag for all SDK output, so logcat can be filtered on it.
     */
    private static final String TAG = "Belbelix";

    private Logger() {
    }

    public static void verbose(String message, String... tags) {
        Log.v(TAG, format(message, tags));
    }

    public static void debug(String message, String... tags) {
        Log.d(TAG, format(message, tags));
    }

    public static void info(String message, String... tags) {
        Log.i(TAG, format(message, tags));
    }

    public static void warn(String message, String... tags) {
        Log.w(TAG, format(message, tags));
    }

    public static void error(String message, String... tags) {
        Log.e(TAG, format(message, tags));
    }

    /**
     * Logs the message and the stack trace without any tag prefix.
     */
    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void error(String message, String[] tags, Throwable throwable) {
        Log.e(TAG, format(message, tags), throwable);
    }

    private static String format(String message, String[] tags) {
        // Tags {"Ad", "Load"} with message "done" give "[Ad][Load] done"; null or empty tags leave
        // the message unchanged.
        return tags == null || tags.length == 0 ? message : "[" + TextUtils.join("][", tags) + "] " + message;
    }
}
