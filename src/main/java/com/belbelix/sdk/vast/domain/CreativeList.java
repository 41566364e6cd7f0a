/*
 * Abstract holder for CreativeListBuilder. The builder gathers one WrapperCreative.CreativeBuilder
 * per <Creative> child of a <Creatives> element, or per existing creative when rebuilding, and
 * builds them into a list of creatives in document order. Unknown children are skipped, and
 * creatives that fail to build are dropped.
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

/**
 * Creatives list within a VAST ad
 */
abstract class CreativeList {

    static class CreativeListBuilder {

        @Nullable
        private List<WrapperCreative.CreativeBuilder> creatives;

        /**
         * Leaves the list null, so build() returns an empty list; WrapperAdBuilder relies on this
         * when a wrapper has no <Creatives>.
         */
        CreativeListBuilder() {
        }

        CreativeListBuilder(@NonNull List<WrapperCreative> creatives) {
            this.creatives = new ArrayList<>(creatives.size());
            for (WrapperCreative creative : creatives) {
                this.creatives.add(new WrapperCreative.CreativeBuilder(creative));
            }
        }

        CreativeListBuilder(@NonNull XmlPullParser parser)
                throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "Creatives");

            // Stops at the first END_TAG at this level, which is </Creatives>, because each child
            // is consumed up to its own end tag by CreativeBuilder or skipElement.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = parser.getName();

                // <Creative> child
                if ("Creative".equalsIgnoreCase(name)) {
                    if (creatives == null) {
                        creatives = new ArrayList<>();
                    }
                    creatives.add(new WrapperCreative.CreativeBuilder(parser));
                }

                // <Some other element> -> skip
                else {
                    XmlParsers.skipElement(parser);
                }
            }
        }

        @NonNull
        List<WrapperCreative> build() {
            if (creatives == null || creatives.isEmpty()) {
                return Collections.emptyList();
            }

            final List<WrapperCreative> list = new ArrayList<>(creatives.size());

            for (WrapperCreative.CreativeBuilder builder : creatives) {
                // A <Creative> with both a linear and a companion part, or with neither, builds to
                // null and is left out.
                final WrapperCreative creative = builder.build();
                if (creative != null) {
                    list.add(creative);
                }
            }

            return list;
        }
    }
}
