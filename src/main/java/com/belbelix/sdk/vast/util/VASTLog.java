/*
 * Routes VAST log messages to a pluggable Logger: each public method prefixes the message with
 * "[VAST] " and hands it to the custom logger if setLogger was called, else to a built-in default.
 * Debug, verbose and info pass only when debug mode is on or Android reports the VAST tag loggable
 * at that level, while warn and error are not filtered. The default logger forwards each level by
 * reflection to a static method of the same name on com.belbelix.sdk.logger.Logger and reports to
 * android.util.Log if that call throws.
 */
package com.belbelix.sdk.vast.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

public final class VASTLog {

    @NonNull
    private static final String TAG = "VAST";

    @Nullable
    private static Logger customLogger;
    private static boolean debugMode;

    private VASTLog() {
    }

    @NonNull
    private static Logger getLogger() {
        // Returns the built-in default until setLogger installs a custom logger.
        if (customLogger == null) {
            return defaultLogger;
        }
        return customLogger;
    }

    public static void setDebugMode(boolean debugMode) {
        VASTLog.debugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Tag overloads only add a "[tag] " prefix and delegate, so a message ends up as "[VAST] [tag]
     * msg", with level filtering left to the single-argument form.
     */
    public static void d(@NonNull final String tag, @NonNull final String msg) {
        d("[" + tag + "] " + msg);
    }

    public static void v(@NonNull final String tag, @NonNull final String msg) {
        v("[" + tag + "] " + msg);
    }

    public static void i(@NonNull final String tag, @NonNull final String msg) {
        i("[" + tag + "] " + msg);
    }

    public static void w(@NonNull final String tag, @NonNull final String msg) {
        w("[" + tag + "] " + msg);
    }

    public static void e(@NonNull final String tag, @NonNull final String msg) {
        e("[" + tag + "] " + msg);
    }

    public static void e(@NonNull final String tag, @NonNull final String msg,
                         @Nullable final Throwable tr) {
        e("[" + tag + "] " + msg, tr);
    }

    public static void d(@NonNull String msg) {
        // With debugMode false, a debug message is dropped unless Log.isLoggable reports DEBUG
        // enabled for the VAST tag, so turning on debug mode is the in-app way to see these lines.
        if (debugMode || Log.isLoggable(TAG, Log.DEBUG)) {
            getLogger().debug("[" + TAG + "] " + msg);
        }
    }

    public static void v(@NonNull String msg) {
        if (debugMode || Log.isLoggable(TAG, Log.VERBOSE)) {
            getLogger().verbose("[" + TAG + "] " + msg);
        }
    }

    public static void i(@NonNull String msg) {
        if (debugMode || Log.isLoggable(TAG, Log.INFO)) {
            getLogger().info("[" + TAG + "] " + msg);
        }
    }

    /**
     * Warnings and errors skip the debugMode and isLoggable check, so they reach the logger in
     * every mode.
     */
    public static void w(@NonNull String msg) {
        getLogger().warn("[" + TAG + "] " + msg);
    }

    public static void e(@NonNull String msg) {
        getLogger().error("[" + TAG + "] " + msg);
    }

    public static void e(@NonNull String msg, @Nullable Throwable tr) {
        getLogger().error("[" + TAG + "] " + msg, tr);
    }

    public static void setLogger(@NonNull Logger customLogger) {
        VASTLog.customLogger = customLogger;
    }

    // region Default logging
    @NonNull
    private static final Logger defaultLogger = new Logger() {
        @Override
        public void verbose(@NonNull String msg) {
            logSafely("verbose", msg);
        }

        @Override
        public void debug(@NonNull String msg) {
            logSafely("debug", msg);
        }

        @Override
        public void info(@NonNull String msg) {
            logSafely("info", msg);
        }

        @Override
        public void warn(@NonNull String msg) {
            logSafely("warn", msg);
        }

        @Override
        public void error(@NonNull String msg) {
            logSafely("error", msg);
        }

        @Override
        public void error(@NonNull String msg, @Nullable Throwable tr) {
            logSafely("error", msg, tr);
        }
    };

    /**
     * Any Exception from the reflective call, including ClassNotFoundException when the logger
     * class is absent, is caught and sent to android.util.Log under the VAST tag, so it does not
     * propagate to the caller.
     */
    private static void logSafely(@NonNull String methodName, @NonNull String msg) {
        try {
            buildLoggerCall(methodName, msg).invoke();
        } catch (Exception e) {
            Log.e(TAG, "Failed to log", e);
        }
    }

    /**
     * Appending the Throwable parameter makes the lookup target methodName(String, String[],
     * Throwable) instead of the two-parameter form.
     */
    private static void logSafely(@NonNull String methodName, @NonNull String msg, @Nullable Throwable tr) {
        try {
            buildLoggerCall(methodName, msg)
                    .addParameter(Throwable.class, tr)
                    .invoke();
        } catch (Exception e) {
            Log.e(TAG, "Failed to log", e);
        }
    }

    /**
     * Targets a static method named methodName on com.belbelix.sdk.logger.Logger taking (String,
     * String[]); setTargetClass makes the invoke use a null receiver. The String[] argument is
     * always passed as null.
     */
    @NonNull
    private static ReflectUtils.MethodInvoker buildLoggerCall(@NonNull String methodName, @NonNull String msg)
            throws ClassNotFoundException {
        // A fresh invoker is built for each message with msg and a null String[] already added;
        // callers may append further parameters before calling invoke.
        return Reflector.createMethodInvoker(null, methodName)
                .setTargetClass(Class.forName("com.belbelix.sdk.logger.Logger"))
                .addParameter(String.class, msg)
                .addParameter(String[].class, null);
    }
    // endregion

    public interface Logger {
        /**
         * Contract for setLogger, with one method per level and an error overload carrying an
         * optional Throwable; VASTLog passes messages already prefixed.
         */
        void verbose(@NonNull String msg);

        void debug(@NonNull String msg);

        void info(@NonNull String msg);

        void warn(@NonNull String msg);

        void error(@NonNull String msg);

        void error(@NonNull String msg, @Nullable Throwable tr);
    }
}
