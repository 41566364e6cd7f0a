/*
 * Represents an impression tracking entry, a text content with an optional id, built either from
 * an Impression element or by copying an existing impression through toBuilder.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Impression extends Tracking {

    private Impression(@NonNull String content, @Nullable String identifier) {
        super(content, identifier);
    }

    @NonNull
    ImpressionBuilder toBuilder() {
        return new ImpressionBuilder(this);
    }

    static class ImpressionBuilder
            extends Tracking.TrackingBuilder<ImpressionBuilder, Impression> {

        private ImpressionBuilder(@NonNull Impression impression) {
            super(impression);
        }

        /**
         * Parsing and the null-content check are inherited from TrackingBuilder, which requires
         * the element name Impression.
         */
        public ImpressionBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            super(parser, "Impression");
        }

        @Nullable
        protected Impression createImpression(@NonNull String content,
                                              @Nullable String identifier) {
            return new Impression(content, identifier);
        }

        @Nullable
        @Override
        protected Impression create(@NonNull String content, @Nullable String identifier) {
            return createImpression(content, identifier);
        }
    }

}
