/*
 * Represents one Tracking element: the event it fires on, the URL to request and an optional
 * offset. TrackingBuilder is created from the XML element or from an existing instance. build()
 * yields null when the event type is unrecognised or the URL is absent, so callers can drop
 * invalid trackers.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class TrackingEventData {

    @NonNull
    public final TrackingEventType event;
    @NonNull
    public final String url;
    @Nullable
    public final SkipOffset offset;

    private TrackingEventData(@NonNull TrackingEventType event,
                           @NonNull String url,
                           @Nullable SkipOffset offset) {
        this.event = event;
        this.url = url;
        this.offset = offset;
    }

    @NonNull
    TrackingBuilder newBuilder() {
        return new TrackingBuilder(this);
    }

    static class TrackingBuilder {

        @Nullable
        private final TrackingEventType event;
        @Nullable
        private final String url;
        @Nullable
        private final SkipOffset.SkipOffsetBuilder offset;

        private TrackingBuilder(@NonNull TrackingEventData trackingEvent) {
            this.event = trackingEvent.event;
            this.url = trackingEvent.url;
            this.offset = trackingEvent.offset == null ? null : trackingEvent.offset.toBuilder();
        }

        TrackingBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Tracking");

            event = TrackingEventType.fromString(parser.getAttributeValue(null, "event"));
            // An offset builder is created even when the attribute is absent; what it produces in
            // that case is decided by its own build().
            offset = new SkipOffset.SkipOffsetBuilder(parser.getAttributeValue(null, "offset"));
            url = XmlParsers.readText(parser);

            parser.require(XmlPullParser.END_TAG, null, "Tracking");
        }

        @Nullable
        TrackingEventData build() {
            if (url == null) {
                return null;
            }

            if (event == null) {
                return null;
            }

            return new TrackingEventData(
                    event,
                    url,
                    offset == null ? null : offset.build()
            );
        }
    }
}
