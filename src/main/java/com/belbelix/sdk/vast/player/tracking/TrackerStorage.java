/*
 * Groups tracking events by eventCode into a SparseArray once, at build time, and hands out
 * per-type lists on request, optionally checked against a playback window. Each returned event is
 * marked ready in place, and both lookups are synchronized on the instance.
 */
package com.belbelix.sdk.vast.player.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.belbelix.sdk.vast.domain.TrackingEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores and filters VAST trackings.
 */
public class TrackerStorage {

    /**
     * Keys are event codes; each list keeps the events in input order and is not changed after
     * build.
     */
    @VisibleForTesting
    @NonNull
    final SparseArray<List<TrackingEvent>> eventsByType;

    @VisibleForTesting
    TrackerStorage(@NonNull SparseArray<List<TrackingEvent>> eventsByType) {
        this.eventsByType = eventsByType;
    }

    /**
     * Returns the events filtered by type.
     */
    @Nullable
    synchronized List<TrackingEvent> getEvents(final int trackingEventType) {
        // -1 for both bounds turns off the offset check in getEventsInRange.
        return getEventsInRange(trackingEventType, -1L, -1L);
    }

    /**
     * Returns the events filtered by type and range.
     */
    @Nullable
    synchronized List<TrackingEvent> getEventsInRange(final int trackingEventType, long startMillis, long endMillis) {
        // A type with no stored events gives null rather than an empty list.
        List<TrackingEvent> events = eventsByType.get(trackingEventType);
        if (events == null) {
            return null;
        }

        final List<TrackingEvent> filteredEvents = new ArrayList<>();

        for (TrackingEvent event : events) {
            if (event.isPending()) {
                // already reported event
                continue;
            }
            // The window check runs only when both bounds are set; if either is -1, every event
            // that passed the first check is kept.
            if (startMillis != -1L
                    && endMillis != -1L
                    && !event.isOffsetReached(endMillis, startMillis)) {
                // check only offsetted events
                continue;
            }
            // This changes the shared TrackingEvent object, not a copy; the synchronized method
            // keeps the change ordered with other lookups on this storage.
            event.ready = true;
            filteredEvents.add(event);
        }
        // An unmodifiable, possibly empty list; callers cannot change the selection.
        return Collections.unmodifiableList(filteredEvents);
    }

    public static class Builder {

        @Nullable
        private List<TrackingEvent> trackings;

        @NonNull
        public Builder setTrackings(@NonNull List<TrackingEvent> trackings) {
            // Copied, so later changes to the caller's list do not affect the storage built from
            // it.
            this.trackings = new ArrayList<>(trackings);
            return this;
        }

        @NonNull
        public TrackerStorage build() {
            // With no trackings the storage is empty and every lookup returns null.
            List<TrackingEvent> trackings = this.trackings == null ? Collections.<TrackingEvent>emptyList() : this.trackings;

            SparseArray<List<TrackingEvent>> trackingsByType = new SparseArray<>();
            for (TrackingEvent tracking : trackings) {
                final int eventType = tracking.eventCode;
                List<TrackingEvent> events = trackingsByType.get(eventType);
                if (events == null) {
                    events = new ArrayList<>();
                    trackingsByType.append(eventType, events);
                }
                events.add(tracking);
            }

            return new TrackerStorage(trackingsByType);
        }
    }
}
