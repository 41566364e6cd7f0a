/*
 * A click-tracking URL element as a Tracking value. Unlike ClickThroughBuilder, the parsing
 * builder takes the element name from the caller, so the same type can be read from tags with
 * different names. create() routes the parsed content and id to the private constructor, so the
 * result is a ClickTracking.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * {@code ClickTracking} element
 */
class ClickTracking extends Tracking {

    private ClickTracking(@NonNull final String content, @Nullable final String id) {
        super(content, id);
    }

    @NonNull
    ClickTrackingBuilder toBuilder() {
        return new ClickTrackingBuilder(this);
    }

    static class ClickTrackingBuilder extends TrackingBuilder {

        ClickTrackingBuilder(@NonNull final ClickTracking clickTracking) {
            super(clickTracking);
        }

        ClickTrackingBuilder(@NonNull final XmlPullParser parser,
                             @NonNull final String elementName)
                throws IOException, XmlPullParserException {

            super(parser, elementName);
        }

        @Nullable
        protected ClickTracking buildClickTracking(@NonNull final String content, @Nullable final String id) {
            // ClickTrackingList.build casts the built Tracking to ClickTracking, and this factory
            // is what makes the object of that type.
            return new ClickTracking(content, id);
        }

        @Nullable
        @Override
        protected Tracking create(@NonNull final String content, @Nullable final String id) {
            return buildClickTracking(content, id);
        }
    }

}
