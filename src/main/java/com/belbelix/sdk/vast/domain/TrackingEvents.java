/*
 * Collects the Tracking children of a TrackingEvents element into builders and later turns them
 * into a list of TrackingEventData. Builders can come from parsing or from existing events, or be
 * added one at a time. getTrackers builds them all and silently drops any whose build() returns
 * null.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class TrackingEvents {

    static class TrackingEventsBuilder {

        @Nullable
        private List<TrackingEventData.TrackingBuilder> trackers;

        TrackingEventsBuilder() {
        }

        TrackingEventsBuilder(@NonNull List<TrackingEventData> trackers) {
            this.trackers = new ArrayList<>(trackers.size());
            for (TrackingEventData tracker : trackers) {
                this.trackers.add(tracker.newBuilder());
            }
        }

        TrackingEventsBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "TrackingEvents");
            // The loop ends at the first end tag it meets. Each child must therefore be consumed
            // through its own closing tag by TrackingBuilder or skipElement, or the loop would
            // stop inside a child.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("Tracking".equalsIgnoreCase(name)) {
                    if (trackers == null) {
                        trackers = new ArrayList<>();
                    }
                    trackers.add(new TrackingEventData.TrackingBuilder(parser));
                } else {
                    XmlParsers.skipElement(parser);
                }
            }
        }

        @NonNull
        public TrackingEventsBuilder addTracker(@NonNull TrackingEventData.TrackingBuilder tracker) {
            if (trackers == null) {
                trackers = new ArrayList<>();
            }
            trackers.add(tracker);
            return this;
        }

        @NonNull
        List<TrackingEventData> getTrackers() {
            // Returns an immutable empty list when nothing was added, and otherwise a new mutable
            // list in insertion order.
            if (trackers == null || trackers.isEmpty()) {
                return Collections.emptyList();
            }
            final List<TrackingEventData> ret = new ArrayList<>(trackers.size());
            for (TrackingEventData.TrackingBuilder tracker : trackers) {
                final TrackingEventData item = tracker.build();
                if (item != null) {
                    ret.add(item);
                }
            }
            return ret;
        }
    }
}
