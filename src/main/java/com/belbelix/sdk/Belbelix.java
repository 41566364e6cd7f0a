package com.belbelix.sdk;

import android.support.annotation.NonNull;

/**
 * Front class of the SDK: its version and the address of the ad server.
 */
public final class Belbelix {

    /**
     * Empty until setServerUrl is called. volatile makes a URL set on one thread visible to loads
     * on other threads.
     */
    @NonNull
    private static volatile String serverUrl = "";

    private Belbelix() {
    }

    @NonNull
    public static String sdkVersion() {
        return "1.0.0";
    }

    /**
     * Base address of the ad server, set by the app before its first ad loads; the handshake and
     * the video report are posted below it.
     */
    @NonNull
    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(@NonNull String url) {
        // Always stored with a trailing slash: "base" becomes "base/", and "base/" stays as it is.
        serverUrl = url.endsWith("/") ? url : url + "/";
    }
}
