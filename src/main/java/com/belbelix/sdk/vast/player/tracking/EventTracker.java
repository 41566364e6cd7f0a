/*
 * Fires VAST tracking URLs for player events. Each public method fetches the matching events from
 * a TrackerStorage by an integer type code. Range-based methods also pass a playback offset and
 * duration. All methods then go through submitEventsWithOffsetAndErrorCode, which builds a
 * TrackingTask tagged with the media URL and submits it to the executor, so the HTTP requests run
 * off the calling thread. Builder and buildDefault give null unless a VastModel with a non-empty
 * media URL, an executor and an HTTP client are supplied.
 */
package com.belbelix.sdk.vast.player.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.domain.TrackingEvent;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventTracker {

    /**
     * Passed to every TrackingTask as its tracking id, which TrackingUrlBuilder sets as the asset
     * URI.
     */
    @NonNull
    private final String mediaUrl;
    @NonNull
    private final TrackerStorage trackerStorage;
    @NonNull
    private final HttpClient httpClient;
    /**
     * Each batch of events becomes one submitted task; the returned Future is discarded.
     */
    @NonNull
    private final ExecutorService executorService;

    private EventTracker(
            @NonNull TrackerStorage trackerStorage,
            @NonNull HttpClient httpClient,
            @NonNull ExecutorService executorService,
            @NonNull String mediaUrl) {
        this.trackerStorage = trackerStorage;
        this.httpClient = httpClient;
        this.executorService = executorService;
        this.mediaUrl = mediaUrl;
    }

    /**
     * Helper method to fire `pending` events with no offset.
     */
    private void submitEvents(@Nullable List<TrackingEvent> events) {
        // Offset and error code both stay null, so TrackingTask passes null for each to
        // TrackingUrlBuilder.
        submitEventsWithOffsetAndErrorCode(events, null, null);
    }

    /**
     * Helper method to fire `pending` events with error code.
     */
    private void submitEventsWithErrorCode(@Nullable List<TrackingEvent> events, @Nullable Integer errorCode) {
        submitEventsWithOffsetAndErrorCode(events, null, errorCode);
    }

    /**
     * Helper method to fire `pending` events with offset.
     */
    private void submitEventsWithOffset(@Nullable List<TrackingEvent> events, @Nullable Long offset) {
        submitEventsWithOffsetAndErrorCode(events, offset, null);
    }

    private void submitEventsWithOffsetAndErrorCode(@Nullable List<TrackingEvent> events, @Nullable Long offset, @Nullable Integer errorCode) {
        // TrackerStorage returns null when a type has no events at all, and an empty list when
        // every event of the type was filtered out; both mean there is nothing to send.
        if (events == null || events.isEmpty()) {
            // no events
            return;
        }

        // The media URL is the tracking id for every task, whatever the event type.
        TrackingTask trackingTask = new TrackingTask.Builder()
                .setEvents(events)
                .setTrackingId(mediaUrl)
                .setErrorCode(errorCode)
                .setOffset(offset)
                .build(httpClient);

        // build also returns null when every selected event has an empty URL.
        if (trackingTask == null) {
            // no urls
            return;
        }

        // Failures inside the task are only logged by TrackingTask; nothing is reported back here.
        executorService.submit(trackingTask);
    }

    @Nullable
    public static EventTracker buildDefault(@NonNull VastModel vastModel) {
        // Each call creates its own cached thread pool and HttpClient. The storage builder copies
        // vastModel.trackings, and build still returns null when the media URL is missing or
        // empty.
        return new EventTracker.Builder()
                .setExecutorService(Executors.newCachedThreadPool())
                .setHttpClient(new HttpClient())
                .setVastModel(vastModel)
                .setTrackerStorage(new TrackerStorage.Builder()
                        .setTrackings(vastModel.trackings))
                .build();
    }

    /**
     * Range methods pass offsetMilli as startMillis and durationMilli as endMillis to the storage.
     * For example, click(5000, 30000) asks for type 3 events checked against 5000 and 30000, then
     * tags each URL with playhead 5000.
     */
    public void click(long offsetMilli, long durationMilli) {
        List<TrackingEvent> events = trackerStorage.getEventsInRange(3, offsetMilli, durationMilli);
        submitEventsWithOffset(events, offsetMilli);
    }

    /**
     * Same windowed lookup as click, under a different type code.
     */
    public void close(long offsetMilli, long durationMillis) {
        List<TrackingEvent> events = trackerStorage.getEventsInRange(15, offsetMilli, durationMillis);
        submitEventsWithOffset(events, offsetMilli);
    }

    public void closeLinear(long offsetMilli, long durationMillis) {
        List<TrackingEvent> events = trackerStorage.getEventsInRange(16, offsetMilli, durationMillis);
        submitEventsWithOffset(events, offsetMilli);
    }

    /**
     * getEvents uses -1 for both bounds, so no offset check is applied and no playhead is
     * attached.
     */
    public void companionClick() {
        List<TrackingEvent> events = trackerStorage.getEvents(6);
        submitEvents(events);
    }

    public void companionImpression() {
        List<TrackingEvent> events = trackerStorage.getEvents(19);
        submitEvents(events);
    }

    /**
     * Fired without an offset, like the companion and icon events.
     */
    public void complete() {
        List<TrackingEvent> events = trackerStorage.getEvents(12);
        submitEvents(events);
    }

    public void creativeView(long offsetMilli, long durationMilli) {
        List<TrackingEvent> events = trackerStorage.getEventsInRange(7, offsetMilli, durationMilli);
        submitEventsWithOffset(events, offsetMilli);
    }

    /**
     * The only path that attaches an error code; the offset stays null.
     */
    public void error(@NonNull Integer errorCode) {
        List<TrackingEvent> events = trackerStorage.getEvents(1);
        submitEventsWithErrorCode(events, errorCode);
    }

    public void firstQuartile(long offsetMilli, long durationMilli) {
        List<TrackingEvent> events = trackerStorage.getEventsInRange(9, offsetMilli, durationMilli);
        submitEventsWithOffset(events, offsetMilli);
    }

    public void iconClick() {
        List<TrackingEvent> events = trackerStorage.getEvents(5);
        submitEvents(events);
    }

    public void iconImpression() {
        List<TrackingEvent> events = trackerStorage.getEvents(4);
        submitEvents(events);
    }

    /**
     * Windowed lookup whose offset is attached as the content playhead.
     */
    public void impression(long offsetMilli, long durationMilli) {
        List<TrackingEvent> events = trackerStorage.getEventsInRange(2, offsetMilli, durationMilli);
        submitEventsWithOffset(events, offsetMilli);
    }

    public void midPoint(long offsetMilli, long durationMilli) {
        List<TrackingEvent> events = trackerStorage.getEventsInRange(10, offsetMilli, durationMilli);
        submitEventsWithOffset(events, offsetMilli);
    }

    public void pause(long offsetMilli, long durationMilli) {
        List<TrackingEvent> events = trackerStorage.getEventsInRange(13, offsetMilli, durationMilli);
        submitEventsWithOffset(events, offsetMilli);
    }

    /**
     * Called with the current position, so events whose offset check passes are selected on that
     * call.
     */
    public void progress(long offsetMilli, long durationMilli) {
        List<TrackingEvent> events = trackerStorage.getEventsInRange(17, offsetMilli, durationMilli);
        submitEventsWithOffset(events, offsetMilli);
    }

    public void resume(long offsetMilli, long durationMilli) {
        List<TrackingEvent> events = trackerStorage.getEventsInRange(14, offsetMilli, durationMilli);
        submitEventsWithOffset(events, offsetMilli);
    }

    public void skip(long offsetMilli, long durationMilli) {
        List<TrackingEvent> events = trackerStorage.getEventsInRange(18, offsetMilli, durationMilli);
        submitEventsWithOffset(events, offsetMilli);
    }

    public void start(long offsetMilli, long durationMilli) {
        List<TrackingEvent> events = trackerStorage.getEventsInRange(8, offsetMilli, durationMilli);
        submitEventsWithOffset(events, offsetMilli);
    }

    public void thirdQuartile(long offsetMilli, long durationMilli) {
        List<TrackingEvent> events = trackerStorage.getEventsInRange(11, offsetMilli, durationMilli);
        submitEventsWithOffset(events, offsetMilli);
    }

    public static class Builder {

        @Nullable
        private ExecutorService executorService;
        @Nullable
        private HttpClient httpClient;
        @Nullable
        private TrackerStorage.Builder trackerStorageBuilder;
        @Nullable
        private VastModel vastModel;

        /**
         * @return an instance of {@link EventTracker} on success, otherwise `null`
         */
        @Nullable
        public EventTracker build() {
            // A null mediaModel counts as an empty media URL. The storage builder is the only
            // optional input; any other missing piece makes build return null.
            if (vastModel == null || executorService == null ||
                    httpClient == null || TextUtils.isEmpty(vastModel.mediaModel == null ? null : vastModel.mediaModel.mediaUrl)) {
                return null;
            }

            return new EventTracker(
                    (trackerStorageBuilder == null ? new TrackerStorage.Builder() : trackerStorageBuilder).build(),
                    httpClient,
                    executorService,
                    vastModel.mediaModel.mediaUrl);
        }

        @NonNull
        public Builder setExecutorService(@Nullable ExecutorService executorService) {
            this.executorService = executorService;
            return this;
        }

        @NonNull
        public Builder setHttpClient(@Nullable HttpClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        @NonNull
        public Builder setTrackerStorage(@Nullable TrackerStorage.Builder trackerStorageBuilder) {
            this.trackerStorageBuilder = trackerStorageBuilder;
            return this;
        }

        @NonNull
        public Builder setVastModel(@Nullable VastModel vastModel) {
            this.vastModel = vastModel;
            return this;
        }
    }
}
