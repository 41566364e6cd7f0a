package com.belbelix.sdk.mraid.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.belbelix.sdk.mraid.reflection.InvocationChain;
import com.belbelix.sdk.mraid.reflection.ReflectiveInvoker;

/**
 * An object for logging in MRAID.
 */
public final class MRAIDLog {
    //Levels mapping
    //-1 - no level is loggable
    //Log.VERBOSE - 2
    //Log.DEBUG - 3
    //Log.INFO - 4
    //Log.WARN - 5
    //Log.ERROR - 6

    @Nullable
    private static Logger customLogger;

    /**
     * Fallback used until setLogger is called; every level is forwarded by name to the SDK logger
     * through reflection, so MRAID code compiles without a direct dependency on that class.
     */
    @NonNull
    private static final Logger defaultLogger = new Logger() {
        @Override
        public void verbose(@NonNull String message) {
            log("verbose", message);
        }

        @Override
        public void debug(@NonNull String message) {
            log("debug", message);
        }

        @Override
        public void info(@NonNull String message) {
            log("info", message);
        }

        @Override
        public void warn(@NonNull String message) {
            log("warn", message);
        }

        @Override
        public void error(@NonNull String message) {
            log("error", message);
        }

        @Override
        public void error(@NonNull String message, @Nullable Throwable throwable) {
            log("error", message, throwable);
        }
    };

    private MRAIDLog() {

    }


    /**
     * Any reflection failure (class missing, method renamed, invocation error) is caught and
     * reported to logcat under "MRAID", so a logging call never throws into the caller.
     */
    private static void log(@NonNull String level, @NonNull String message) {
        try {
            buildInvocation(level, message).execute();
        } catch (Exception e) {
            Log.e("MRAID", "Failed to log", e);
        }
    }

    private static void log(@NonNull String level,
                            @NonNull String message,
                            @Nullable Throwable throwable) {
        try {
            // The throwable is passed as an extra parameter after the message and the null String
            // array, so the target method must accept (String, String[], Throwable) in that order.
            buildInvocation(level, message).withParam(Throwable.class, throwable).execute();
        } catch (Exception e) {
            Log.e("MRAID", "Failed to log", e);
        }
    }

    // Reflectively calls the static method of the SDK logger named after the level
    @NonNull
    private static InvocationChain.InvocationStep buildInvocation(@NonNull String level,
                                                                  @NonNull String message)
            throws ClassNotFoundException {
        // A null target means a static method; the final null String array parameter is cast to
        // Object so it is passed as a single null value rather than spread as varargs.
        return ReflectiveInvoker.forMethod(null, level)
                .inClass(Class.forName("com.belbelix.sdk.logger.Logger"))
                .withParam(String.class, message)
                .withParam(String[].class, (Object) null);
    }

    @NonNull
    private static Logger getLogger() {
        // A custom logger, once set, fully replaces the default; there is no way shown to restore
        // the default other than setting another logger.
        return customLogger == null ? defaultLogger : customLogger;
    }

    /**
     * Override the default logging mechanism with a custom one.
     *
     * @param logger The custom logger to be used by MRAID ad unit instances.
     */
    public static void setLogger(@NonNull Logger logger) {
        // Not synchronized; a logger set from one thread may not be seen at once by another.
        customLogger = logger;
    }

    /**
     * @return The service wide Log level
     */
    public static int getLevel() {

        //Debug mode has the higher priority
        if (debugMode) {
            return Log.VERBOSE;
        }

        // Checks run from most verbose to least, so the first loggable level wins: with the tag
        // set to DEBUG, VERBOSE fails and 3 is returned.
        if (Log.isLoggable("MRAID", Log.VERBOSE)) {
            return Log.VERBOSE;
        }
        if (Log.isLoggable("MRAID", Log.DEBUG)) {
            return Log.DEBUG;
        }
        if (Log.isLoggable("MRAID", Log.INFO)) {
            return Log.INFO;
        }
        if (Log.isLoggable("MRAID", Log.WARN)) {
            return Log.WARN;
        }
        if (Log.isLoggable("MRAID", Log.ERROR)) {
            return Log.ERROR;
        }

        // Returned when no level is loggable for the "MRAID" tag and debug mode is off.
        return -1;
    }

    /**
     * Send a {@link Log#VERBOSE} log message.
     *
     * @param tag     Used to identify the source of a log message. It usually
     *                identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void v(@NonNull String tag, @NonNull String message) {
        // The tag is folded into the message, so "Foo" and "hi" log as "[MRAID] [Foo] hi".
        v("[" + tag + "] " + message);
    }

    public static void v(@NonNull String message) {

        // Verbose, debug and info are gated by debug mode or the tag's loggable level; warn and
        // error below are always forwarded regardless of level.
        if (debugMode || Log.isLoggable("MRAID", Log.VERBOSE)) {
            getLogger().verbose("[MRAID] " + message);
        }
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     *
     * @param tag     Used to identify the source of a log message. It usually
     *                identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void d(@NonNull String tag, @NonNull String message) {
        d("[" + tag + "] " + message);
    }

    public static void d(@NonNull String message) {

        if (debugMode || Log.isLoggable("MRAID", Log.DEBUG)) {
            getLogger().debug("[MRAID] " + message);
        }
    }

    /**
     * Send an {@link Log#INFO} log message
     *
     * @param tag     Used to identify the source of a log message. It usually
     *                identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void i(@NonNull String tag, @NonNull String message) {
        i("[" + tag + "] " + message);
    }

    public static void i(@NonNull String message) {

        if (debugMode || Log.isLoggable("MRAID", Log.INFO)) {
            getLogger().info("[MRAID] " + message);
        }
    }

    /**
     * Send a {@link Log#WARN} log message.
     *
     * @param tag     Used to identify the source of a log message. It usually
     *                identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void w(@NonNull String tag, @NonNull String message) {
        w("[" + tag + "] " + message);
    }

    public static void w(@NonNull String message) {

        // Not gated by debugMode or isLoggable, unlike v, d and i.
        getLogger().warn("[MRAID] " + message);
    }


    /**
     * Send an {@link Log#ERROR} log message.
     *
     * @param tag     Used to identify the source of a log message. It usually
     *                identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void e(@NonNull String tag, @NonNull String message) {
        e("[" + tag + "] " + message);
    }

    public static void e(@NonNull String message) {

        getLogger().error("[MRAID] " + message);
    }

    public static void e(@NonNull String message, @Nullable Throwable throwable) {
        getLogger().error("[MRAID] " + message, throwable);
    }

    /**
     * Forces every level to be emitted and makes getLevel report VERBOSE.
     */
    private static boolean debugMode;

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        MRAIDLog.debugMode = debugMode;
    }

    public interface Logger {
        void verbose(@NonNull String message);

        void debug(@NonNull String message);

        void info(@NonNull String message);

        void warn(@NonNull String message);

        void error(@NonNull String message);

        void error(@NonNull String message, @Nullable Throwable throwable);
    }
}
