/*
 * Holds the click handling of a linear creative: an optional click-through target plus lists of
 * click-tracking and custom-click entries. VideoClicksBuilder fills these from a VideoClicks
 * element, from an existing instance, or through the add methods. build() always returns an
 * instance and substitutes empty lists for anything never added. merge() lets one VideoClicks
 * absorb the click trackings of another while keeping its own click-through and custom clicks.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VideoClicks {

    @Nullable
    final ClickThrough clickThrough;
    @NonNull
    final List<ClickTracking> clickTrackings;
    @NonNull
    final List<CustomClick> customClicks;

    private VideoClicks(@Nullable ClickThrough clickThrough,
                        @NonNull List<ClickTracking> clickTrackings,
                        @NonNull List<CustomClick> customClicks) {
        this.clickThrough = clickThrough;
        // Exposed as unmodifiable views, so code reading these fields cannot add or remove entries
        // through them.
        this.clickTrackings = Collections.unmodifiableList(clickTrackings);
        this.customClicks = Collections.unmodifiableList(customClicks);
    }

    @NonNull
    VideoClicksBuilder newBuilder() {
        return new VideoClicksBuilder(this);
    }

    static class VideoClicksBuilder {

        /**
         * Child values are kept as builders, so each is built only when this builder's build()
         * runs.
         */
        @Nullable
        private ClickThrough.ClickThroughBuilder clickThrough;
        @Nullable
        private ClickTrackingList.ClickTrackingListBuilder clickTrackings;
        @Nullable
        private CustomClicks.CustomClicksBuilder customClicks;

        VideoClicksBuilder() {
        }

        /**
         * Turns the instance back into child builders; the click-through gets its own builder only
         * when present.
         */
        VideoClicksBuilder(@NonNull VideoClicks videoClicks) {
            clickThrough = videoClicks.clickThrough == null ?
                    null : videoClicks.clickThrough.toBuilder();
            clickTrackings = new ClickTrackingList.ClickTrackingListBuilder(videoClicks.clickTrackings);
            customClicks = new CustomClicks.CustomClicksBuilder(videoClicks.customClicks);
        }

        VideoClicksBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "VideoClicks");
            // Stops at the first end tag, which is the VideoClicks closing tag only if every child
            // is consumed through its own end tag by its builder or skipElement. A later
            // ClickThrough replaces an earlier one, while ClickTracking and CustomClick entries
            // are each added.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("ClickThrough".equalsIgnoreCase(name)) {
                    clickThrough = new ClickThrough.ClickThroughBuilder(parser);
                } else if ("ClickTracking".equalsIgnoreCase(name)) {
                    addClickTracking(new ClickTracking.ClickTrackingBuilder(parser, "ClickTracking"));
                } else if ("CustomClick".equalsIgnoreCase(name)) {
                    addCustomClick(new CustomClick.CustomClickBuilder(parser));
                } else {
                    XmlParsers.skipElement(parser);
                }
            }
        }

        @NonNull
        VideoClicksBuilder merge(@NonNull VideoClicks otherVideoClicks) {
            if (!otherVideoClicks.clickTrackings.isEmpty()) {
                for (ClickTracking otherClickTracking : otherVideoClicks.clickTrackings) {
                    addClickTracking(otherClickTracking.toBuilder());
                }
            }
            return this;
        }

        @NonNull
        VideoClicksBuilder addClickTracking(@NonNull ClickTracking.ClickTrackingBuilder clickTracking) {
            // Created on first use, so a builder with no trackings holds no list builder until one
            // is added.
            if (clickTrackings == null) {
                clickTrackings = new ClickTrackingList.ClickTrackingListBuilder(Collections.<ClickTracking>emptyList());
            }
            clickTrackings.addTracking(clickTracking);
            return this;
        }

        @NonNull
        VideoClicksBuilder addCustomClick(CustomClick.CustomClickBuilder customClick) {
            if (customClicks == null) {
                customClicks = new CustomClicks.CustomClicksBuilder(Collections.<CustomClick>emptyList());
            }
            customClicks.add(customClick);
            return this;
        }

        @NonNull
        VideoClicks build() {
            if (clickTrackings == null) {
                clickTrackings = new ClickTrackingList.ClickTrackingListBuilder(Collections.<ClickTracking>emptyList());
            }
            if (customClicks == null) {
                customClicks = new CustomClicks.CustomClicksBuilder(Collections.<CustomClick>emptyList());
            }

            return new VideoClicks(
                    clickThrough == null ? null : (ClickThrough) clickThrough.build(),
                    clickTrackings.build(),
                    customClicks.build()
            );
        }
    }
}
