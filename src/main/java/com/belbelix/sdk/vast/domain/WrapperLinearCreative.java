/*
 * The <Linear> part of a wrapper creative: tracking events, video clicks and icons, with id,
 * sequence and ad id inherited from BaseCreative. The builder parses each of the three known
 * children into its own sub-builder and skips the rest. build() replaces any missing sub-builder
 * with an empty one, so a missing child yields an empty default instead of dropping the creative.
 * The copy constructor turns stored values back into sub-builders.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Linear Creative
 */
class WrapperLinearCreative extends BaseCreative implements WrapperCreative {

    @NonNull final List<TrackingEventData> trackingEvents;

    @NonNull final VideoClicks videoClicks;

    @NonNull final List<Icon> icons;

    /**
     * Same parameter order as CompanionAd: id, adId, sequence, reordered for the super call.
     */
    private WrapperLinearCreative(@Nullable final String id,
                            @Nullable final String adId,
                            @Nullable final Integer sequence,
                            @NonNull final List<TrackingEventData> trackingEvents,
                            @NonNull final VideoClicks videoClicks,
                            @NonNull final List<Icon> icons) {
        super(id, sequence, adId);
        // The lists are wrapped read-only, while videoClicks is stored as given.
        this.trackingEvents = Collections.unmodifiableList(trackingEvents);
        this.videoClicks = videoClicks;
        this.icons = Collections.unmodifiableList(icons);
    }

    @NonNull
    LinearCreativeBuilder toBuilder() {
        return new LinearCreativeBuilder(this);
    }

    /**
     * Extends the raw BaseCreativeBuilder, so getSelf and buildCreative use the erased types and
     * callers cast chained setter results back.
     */
    static class LinearCreativeBuilder extends BaseCreativeBuilder {

        @Nullable
        private TrackingEvents.TrackingEventsBuilder trackingEventsBuilder;

        @Nullable
        private VideoClicks.VideoClicksBuilder videoClicksBuilder;

        @Nullable
        private IconList.IconsBuilder iconsBuilder;

        /**
         * All three sub-builders are set here, so buildLinear's fallbacks apply only to parsed
         * input.
         */
        public LinearCreativeBuilder(@NonNull final WrapperLinearCreative creative) {
            super(creative);
            trackingEventsBuilder = new TrackingEvents.TrackingEventsBuilder(creative.trackingEvents);
            videoClicksBuilder = creative.videoClicks.newBuilder();
            iconsBuilder = new IconList.IconsBuilder(creative.icons);
        }

        LinearCreativeBuilder(@NonNull final XmlPullParser parser)
                throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "Linear");

            // Each recognised child is consumed by its sub-builder's parsing constructor and each
            // unknown one by skipElement, so the loop ends on </Linear>, provided each sub-builder
            // stops on its child's end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = parser.getName();

                // <TrackingEvents> element
                if ("TrackingEvents".equalsIgnoreCase(name)) {
                    // A repeated <TrackingEvents>, <VideoClicks> or <Icons> replaces the earlier
                    // one, so only the last occurrence is kept.
                    trackingEventsBuilder = new TrackingEvents.TrackingEventsBuilder(parser);
                }

                // <VideoClicks> element
                else if ("VideoClicks".equalsIgnoreCase(name)) {
                    videoClicksBuilder = new VideoClicks.VideoClicksBuilder(parser);
                }

                // <Icons> element
                else if ("Icons".equalsIgnoreCase(name)) {
                    iconsBuilder = new IconList.IconsBuilder(parser);
                }

                // Some other element -> skip
                else {
                    XmlParsers.skipElement(parser);
                }
            }
        }

        @NonNull
        LinearCreativeBuilder asLinearBuilder() {
            return this;
        }

        @Nullable
        protected WrapperLinearCreative buildLinear(@Nullable final String id,
                                              @Nullable final Integer sequence,
                                              @Nullable final String adId) {

            // A <Linear> with only <VideoClicks> builds with empty tracking and icon builders
            // rather than being rejected. These defaults are stored in the fields, so later builds
            // reuse them.
            if (trackingEventsBuilder == null) {
                trackingEventsBuilder = new TrackingEvents.TrackingEventsBuilder();
            }
            if (videoClicksBuilder == null) {
                videoClicksBuilder = new VideoClicks.VideoClicksBuilder();
            }
            if (iconsBuilder == null) {
                iconsBuilder = new IconList.IconsBuilder();
            }

            return new WrapperLinearCreative(id, adId, sequence,
                    trackingEventsBuilder.getTrackers(),
                    videoClicksBuilder.build(),
                    iconsBuilder.build());
        }

        @NonNull
        @Override
        BaseCreativeBuilder getSelf() {
            return asLinearBuilder();
        }

        @Nullable
        @Override
        protected BaseCreative buildCreative(@Nullable final String id,
                                             @Nullable final Integer sequence,
                                             @Nullable final String adId) {

            return buildLinear(id, sequence, adId);
        }
    }
}
