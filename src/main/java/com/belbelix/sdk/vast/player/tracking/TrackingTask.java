/*
 * Turns tracking events into resolved URLs and sends each as a GET request on whichever thread
 * runs the task. The Builder collects the events, playhead offset, asset id and error code, then
 * resolves each non-empty event URL through TrackingUrlBuilder. build returns null when no URL
 * remains, which lets EventTracker skip the submit. run sends the URLs in order and logs each
 * IOException without retrying before moving to the next URL.
 */
package com.belbelix.sdk.vast.player.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpMethod;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.vast.domain.TrackingEvent;
import com.belbelix.sdk.vast.domain.TrackingUrlBuilder;
import com.belbelix.sdk.vast.util.VASTLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class TrackingTask implements Runnable {

    @NonNull
    private final HttpClient httpClient;
    /**
     * Resolved URLs in event order; always non-empty, since build refuses to create a task
     * otherwise.
     */
    @NonNull
    @VisibleForTesting
    final List<String> urls;

    private TrackingTask(@NonNull HttpClient httpClient, @NonNull List<String> urls) {
        this.httpClient = httpClient;
        this.urls = urls;
    }

    @Override
    public void run() {
        // Requests go one after another on the same thread; a failed URL does not stop the ones
        // after it.
        for (String url : urls) {
            try {
                VASTLog.d("Trying to track event: url [" + url + "]");
                HttpRequest request = new HttpRequest.Builder()
                        .setHttpMethod(HttpMethod.GET)
                        .setUrl(url)
                        .build();
                // The status code is only logged; a non-success status is not treated as a
                // failure.
                VASTLog.d("Tracking event: url [" + url + "], statusCode [" + httpClient.execute(request).getStatusCode() + "]");
            } catch (IOException e) {
                VASTLog.d("Failed to track event: url: [" + url + "], reason [" + e.getMessage() + "]");
            }
        }
    }

    static class Builder {

        @Nullable
        private List<TrackingEvent> events;
        @Nullable
        private Integer errorCode;
        @Nullable
        private Long offset;
        @Nullable
        private String trackingId;

        @NonNull
        Builder setErrorCode(@Nullable Integer errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        @NonNull
        Builder setOffset(@Nullable Long offset) {
            this.offset = offset;
            return this;
        }

        @NonNull
        Builder setTrackingId(@NonNull String trackingId) {
            this.trackingId = trackingId;
            return this;
        }

        @NonNull
        Builder setEvents(@NonNull List<TrackingEvent> events) {
            // Wraps the caller's list as an unmodifiable view rather than copying it.
            this.events = Collections.unmodifiableList(events);
            return this;
        }

        @Nullable
        TrackingTask build(@NonNull HttpClient httpClient) {
            // Null when setEvents was never called or was given an empty list.
            if (events == null || events.isEmpty()) {
                return null;
            }

            List<String> urls = new ArrayList<>();

            for (TrackingEvent event : events) {
                String url = event.url;
                // Events with a null or empty URL are skipped rather than sent.
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                // The same offset, asset id and error code go into every URL in this task; any
                // that are null are passed to TrackingUrlBuilder as null.
                url = TrackingUrlBuilder
                        .create(url)
                        .setContentPlayhead(offset)
                        .setAssetUri(trackingId)
                        .setErrorCode(errorCode)
                        .resolve();
                urls.add(url);
            }

            // If every event was skipped, null tells the caller there is nothing to run.
            if (urls.isEmpty()) {
                return null;
            }
            return new TrackingTask(httpClient, urls);
        }
    }
}
