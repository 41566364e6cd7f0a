/*
 * The <ClickThrough> element as a Tracking value. Its builder reads the element through
 * TrackingBuilder using a fixed element name. create() routes the parsed content and id to the
 * private constructor, so the result is a ClickThrough rather than a plain Tracking. toBuilder()
 * feeds an existing value back into a builder.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * {@code ClickThrough} element
 */
class ClickThrough extends Tracking {

    private ClickThrough(@NonNull final String content, @Nullable final String id) {
        super(content, id);
    }

    @NonNull
    ClickThroughBuilder toBuilder() {
        return new ClickThroughBuilder(this);
    }

    static class ClickThroughBuilder extends TrackingBuilder {

        ClickThroughBuilder(@NonNull final ClickThrough clickThrough) {
            super(clickThrough);
        }

        /**
         * The element name is fixed here, unlike ClickTrackingBuilder, which takes it from the
         * caller.
         */
        ClickThroughBuilder(@NonNull final XmlPullParser parser)
                throws IOException, XmlPullParserException {

            super(parser, "ClickThrough");
        }

        @Nullable
        protected ClickThrough buildClickThrough(@NonNull final String content, @Nullable final String id) {
            return new ClickThrough(content, id);
        }

        @Nullable
        @Override
        protected Tracking create(@NonNull final String content, @Nullable final String id) {
            return buildClickThrough(content, id);
        }
    }
}
