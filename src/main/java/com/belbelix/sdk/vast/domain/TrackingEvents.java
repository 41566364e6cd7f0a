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
        private List<TrackingEvent2.TrackingBuilder> trackers;

        TrackingEventsBuilder() {
        }

        TrackingEventsBuilder(@NonNull List<TrackingEvent2> trackers) {
            this.trackers = new ArrayList<>(trackers.size());
            for (TrackingEvent2 tracker : trackers) {
                this.trackers.add(tracker.newBuilder());
            }
        }

        TrackingEventsBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "TrackingEvents");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("Tracking".equalsIgnoreCase(name)) {
                    if (trackers == null) {
                        trackers = new ArrayList<>();
                    }
                    trackers.add(new TrackingEvent2.TrackingBuilder(parser));
                } else {
                    XmlParsers.skipElement(parser);
                }
            }
        }

        @NonNull
        public TrackingEventsBuilder addTracker(@NonNull TrackingEvent2.TrackingBuilder tracker) {
            if (trackers == null) {
                trackers = new ArrayList<>();
            }
            trackers.add(tracker);
            return this;
        }

        @NonNull
        List<TrackingEvent2> getTrackers() {
            if (trackers == null || trackers.isEmpty()) {
                return Collections.emptyList();
            }
            final List<TrackingEvent2> ret = new ArrayList<>(trackers.size());
            for (TrackingEvent2.TrackingBuilder tracker : trackers) {
                final TrackingEvent2 item = tracker.build();
                if (item != null) {
                    ret.add(item);
                }
            }
            return ret;
        }
    }
}
