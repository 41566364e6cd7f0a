/*
 * Base for tracking entries that hold text content and an optional id. TrackingBuilder reads them
 * from an element whose name the subclass supplies, or copies an existing entry, and leaves the
 * actual construction to the subclass's create.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class Tracking {

    @NonNull
    final String content;
    @Nullable
    final String identifier;

    protected Tracking(@NonNull String content, @Nullable String identifier) {
        this.content = content;
        this.identifier = identifier;
    }

    /**
     * Self-typed generic, so a subclass builder names its own type T and the entry type R it
     * produces.
     */
    abstract static class TrackingBuilder<T extends TrackingBuilder<T, R>, R extends Tracking> {

        @Nullable
        private final String content;
        @Nullable
        private final String identifier;

        TrackingBuilder(@NonNull Tracking tracking) {
            this.content = tracking.content;
            this.identifier = tracking.identifier;
        }

        /**
         * Reads the id attribute while on the start tag, then the element text; the final require
         * checks the parser stopped on the matching end tag and throws XmlPullParserException
         * otherwise.
         */
        TrackingBuilder(@NonNull XmlPullParser parser,
                        @NonNull String tag) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, tag);
            identifier = parser.getAttributeValue(null, "id");
            content = XmlParsers.readText(parser);
            parser.require(XmlPullParser.END_TAG, null, tag);
        }

        @Nullable
        R build() {
            // Content is null only when readText gave null; build then returns null without
            // calling create.
            if (content == null) {
                return null;
            }
            return create(content, identifier);
        }

        @Nullable
        protected abstract R create(@NonNull String content,
                                    @Nullable String identifier);

    }
}
