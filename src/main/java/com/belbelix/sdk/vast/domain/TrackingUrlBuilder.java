/*
 * Expands VAST macros in a tracking URL. Callers create a builder for the raw URL, set whichever
 * of error code, content playhead and asset URI they have, and call resolve(). resolve()
 * substitutes each value that is set and always replaces the cache-busting macro with a fresh
 * random number. Unset values leave their macros untouched.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.VASTLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TrackingUrlBuilder {

    @NonNull
    private final String url;
    @Nullable
    private Integer errorCode;
    @Nullable
    private Long contentPlayhead;
    @Nullable
    private String assetUri;

    private TrackingUrlBuilder(@NonNull String url) {
        this.url = url;
    }

    @NonNull
    public static TrackingUrlBuilder create(@NonNull String url) {
        return new TrackingUrlBuilder(url);
    }

    @NonNull
    private static String formatTime(long time) {
        // Formats milliseconds as HH:MM:SS.mmm; for example 3723456 ms gives 01:02:03.456. Hours
        // do not wrap, so 90000000 ms gives 25:00:00.000.
        return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1),
                time % 1000
        );
    }

    @NonNull
    private static String generateCacheBuster() {
        // Gives an eight-digit zero-padded random number such as 00042137, so repeated requests
        // for the same URL differ.
        return String.format(Locale.US, "%08d",
                Math.round(Math.random() * 10000 * 10000)
        );
    }

    @NonNull
    public TrackingUrlBuilder setErrorCode(@Nullable Integer errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    @NonNull
    public TrackingUrlBuilder setContentPlayhead(@Nullable Long contentPlayhead) {
        this.contentPlayhead = contentPlayhead;
        return this;
    }

    /**
     * Each call draws a new cache buster, so two calls on the same builder give different URLs
     * whenever the macro is present.
     */
    @NonNull
    public String resolve() {
        String result = url;

        if (errorCode != null) {
            result = result.replaceAll("\\[ERRORCODE\\]", String.valueOf(errorCode));
        }

        if (contentPlayhead != null) {
            result = result.replaceAll("\\[CONTENTPLAYHEAD\\]", formatTime(contentPlayhead));
        }

        if (assetUri != null) {
            try {
                result = result.replaceAll("\\[ASSETURI\\]", URLEncoder.encode(assetUri, "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                VASTLog.e("Failed to encode url", ex);
            }
        }

        result = result.replaceAll("\\[CACHEBUSTING\\]", generateCacheBuster());

        return result;
    }

    @NonNull
    public TrackingUrlBuilder setAssetUri(@Nullable String assetUri) {
        this.assetUri = assetUri;
        return this;
    }
}
