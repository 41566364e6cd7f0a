/*
 * Models a linear VAST creative: media files, a required duration, tracking events, optional video
 * clicks and skip offset, icons, and a reference to the inline ad it belongs to.
 * LinearCreativeBuilder fills sub-builders either from a Linear element or from an existing
 * creative, can take extra tracking events, clicks and icons from a wrapper's linear creative, and
 * builds only when a duration and at least one media file are present. Media files are attached to
 * the new creative in its constructor, and companion lookups go through the owning inline ad.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class LinearCreative extends BaseCreative implements Creative {

    @Nullable
    final SkipOffset skipOffset;
    @Nullable
    final InLineAd inLineAd;
    @NonNull
    final List<TrackingEventData> trackingEvents;
    @Nullable
    final VideoClicks videoClicks;
    @NonNull
    final List<Icon> icons;
    @NonNull
    final List<MediaFile> mediaFiles;
    @NonNull
    final Duration duration;

    LinearCreative(@Nullable String id,
                   @Nullable String adId,
                   @Nullable Integer sequence,
                   @Nullable SkipOffset skipOffset,
                   @NonNull List<MediaFile> mediaFiles,
                   @NonNull List<TrackingEventData> trackingEvents,
                   @Nullable VideoClicks videoClicks,
                   @NonNull List<Icon> icons,
                   @Nullable InLineAd inLineAd,
                   @NonNull Duration duration) {
        super(id, sequence, adId);
        this.skipOffset = skipOffset;
        this.inLineAd = inLineAd;
        // Lists are stored as read-only views of what the builder passed in.
        this.trackingEvents = Collections.unmodifiableList(trackingEvents);
        this.videoClicks = videoClicks;
        this.icons = Collections.unmodifiableList(icons);
        // MediaFiles.attachCreative is given this during construction, so the stored media files
        // are its result, not the input list.
        this.mediaFiles = Collections.unmodifiableList(MediaFiles.attachCreative(mediaFiles, this));
        this.duration = duration;
    }

    /**
     * Linear creatives hold no companions of their own; picking searches the whole inline ad and
     * returns null until withInLineAd has set it, as for a creative built straight from XML.
     */
    @Nullable
    public Companion pickCompanion(@Nullable Companion.Picker picker) {
        if (inLineAd != null) {
            return inLineAd.pickCompanion(picker);
        }
        return null;
    }

    /**
     * With no picker the first icon wins; for icons A then B and a null picker the result is A. An
     * empty list gives null.
     */
    @Nullable
    public Icon pickIcon(@Nullable Icon.Picker picker) {
        if (!icons.isEmpty()) {
            if (picker != null) {
                return picker.pick(icons);
            } else {
                return icons.get(0);
            }
        }
        return null;
    }

    @NonNull
    LinearCreativeBuilder toBuilder() {
        return new LinearCreativeBuilder(this);
    }


    @NonNull
    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    @Override
    @NonNull
    public List<Companion> getCompanions() {
        // Always empty; companions for a linear creative are reached through pickCompanion
        // instead.
        return Collections.emptyList();
    }

    static class LinearCreativeBuilder extends BaseCreativeBuilder {

        @Nullable
        private InLineAd inLineAd;

        /**
         * Final, so wrapper merges never change the skip offset.
         */
        @Nullable
        private final SkipOffset.SkipOffsetBuilder skipOffsetBuilder;
        @Nullable
        private MediaFiles.Builder mediaFilesBuilder;
        @Nullable
        private TrackingEvents.TrackingEventsBuilder trackingEventsBuilder;
        @Nullable
        private VideoClicks.VideoClicksBuilder videoClicksBuilder;
        @Nullable
        private IconList.IconsBuilder iconsBuilder;
        @Nullable
        private Duration.DurationBuilder durationBuilder;

        /**
         * Every sub-builder is rebuilt from the creative's values; inLineAd is not copied, so
         * callers set it through withInLineAd, as Creatives.attachAd does.
         */
        private LinearCreativeBuilder(@NonNull LinearCreative linearCreative) {
            super(linearCreative);
            this.skipOffsetBuilder = linearCreative.skipOffset == null ? null : linearCreative.skipOffset.toBuilder();
            this.mediaFilesBuilder = new MediaFiles.Builder(linearCreative.mediaFiles);
            this.trackingEventsBuilder = new TrackingEvents.TrackingEventsBuilder(linearCreative.trackingEvents);
            this.videoClicksBuilder = linearCreative.videoClicks == null ? null : linearCreative.videoClicks.newBuilder();
            this.iconsBuilder = new IconList.IconsBuilder(linearCreative.icons);
            this.durationBuilder = new Duration.DurationBuilder(linearCreative.duration);
        }

        LinearCreativeBuilder(@NonNull XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
            xmlPullParser.require(XmlPullParser.START_TAG, null, "Linear");
            // Created from the skipoffset attribute even when it is absent, so after parsing this
            // builder is never null; what it builds from a null attribute is decided by
            // SkipOffsetBuilder.
            skipOffsetBuilder = new SkipOffset.SkipOffsetBuilder(xmlPullParser.getAttributeValue(null, "skipoffset"));

            // A later child with the same name replaces the builder made from an earlier one;
            // unknown children are skipped.
            while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                final String name = xmlPullParser.getName();

                if ("MediaFiles".equalsIgnoreCase(name)) {
                    mediaFilesBuilder = new MediaFiles.Builder(xmlPullParser);
                } else if ("TrackingEvents".equalsIgnoreCase(name)) {
                    trackingEventsBuilder = new TrackingEvents.TrackingEventsBuilder(xmlPullParser);
                } else if ("VideoClicks".equalsIgnoreCase(name)) {
                    videoClicksBuilder = new VideoClicks.VideoClicksBuilder(xmlPullParser);
                } else if ("Icons".equalsIgnoreCase(name)) {
                    iconsBuilder = new IconList.IconsBuilder(xmlPullParser);
                } else if ("Duration".equalsIgnoreCase(name)) {
                    durationBuilder = new Duration.DurationBuilder(xmlPullParser);
                } else {
                    XmlParsers.skipElement(xmlPullParser);
                }
            }
        }

        @NonNull
        LinearCreativeBuilder asBuilder() {
            return this;
        }

        @NonNull
        LinearCreativeBuilder withInLineAd(@Nullable InLineAd inLineAd) {
            this.inLineAd = inLineAd;
            return this;
        }

        /**
         * Wrapper tracking events and icons are appended after this creative's own, duplicates
         * included. Wrapper clicks are merged into a clicks builder created if absent, so after
         * this call build always passes videoClicksBuilder.build() rather than null.
         */
        @NonNull
        LinearCreativeBuilder applyLinearContent(@NonNull WrapperLinearCreative linear) {
            if (!linear.trackingEvents.isEmpty()) {
                if (trackingEventsBuilder == null) {
                    trackingEventsBuilder = new TrackingEvents.TrackingEventsBuilder();
                }
                for (TrackingEventData trackingEvent : linear.trackingEvents) {
                    trackingEventsBuilder.addTracker(trackingEvent.newBuilder());
                }
            }
            if (videoClicksBuilder == null) {
                videoClicksBuilder = new VideoClicks.VideoClicksBuilder();
            }
            videoClicksBuilder.merge(linear.videoClicks);

            if (!linear.icons.isEmpty()) {
                if (iconsBuilder == null) {
                    iconsBuilder = new IconList.IconsBuilder(Collections.<Icon>emptyList());
                }
                for (Icon icon : linear.icons) {
                    iconsBuilder.addIcon(icon.toBuilder());
                }
            }

            return this;
        }

        @Nullable
        protected LinearCreative createLinearCreative(@Nullable String id,
                                                      @Nullable Integer sequence,
                                                      @Nullable String adId) {
            // Duration is required and built first because it is also handed to the media files
            // builder through setSelector before that builder runs.
            final Duration duration = durationBuilder == null ? null : durationBuilder.build();

            if (duration == null) {
                return null;
            }

            final List<MediaFile> mediaFiles = mediaFilesBuilder == null ? null
                    : mediaFilesBuilder.setSelector(duration).build();

            // Null and empty media lists both reject the creative.
            if (mediaFiles == null) {
                return null;
            } else if (mediaFiles.isEmpty()) {
                return null;
            }

            // Missing tracking events or icons are not fatal; empty builders are created so the
            // constructor receives lists.
            if (trackingEventsBuilder == null) {
                trackingEventsBuilder = new TrackingEvents.TrackingEventsBuilder();
            }

            if (iconsBuilder == null) {
                iconsBuilder = new IconList.IconsBuilder();
            }

            return new LinearCreative(
                    id,
                    adId,
                    sequence,
                    skipOffsetBuilder == null ? null : skipOffsetBuilder.build(),
                    mediaFiles,
                    trackingEventsBuilder.getTrackers(),
                    videoClicksBuilder == null ? null : videoClicksBuilder.build(),
                    iconsBuilder.build(),
                    inLineAd,
                    duration);
        }

        @NonNull
        @Override
        LinearCreativeBuilder getSelf() {
            return asBuilder();
        }

        /**
         * Hook called by the base builder with the id, sequence and adId set on it.
         */
        @Nullable
        @Override
        protected LinearCreative buildCreative(@Nullable String id,
                                               @Nullable Integer sequence,
                                               @Nullable String adId) {
            return createLinearCreative(id, sequence, adId);
        }
    }
}
