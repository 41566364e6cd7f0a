/*
 * Describes one video rendition of a linear creative, parsed from a MediaFile element: its
 * delivery, MIME type, size and media URL. MediaFileBuilder is filled either from the XML
 * attributes and text by its parser constructor or from an existing instance. The caller must then
 * attach the owning creative and a Duration through setCreative and setSource, because build()
 * returns null until source is set. Companion choice, icon choice and the click-through URL are
 * delegated to the attached creative, so a MediaFile with no creative answers null for all three.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MediaFile {

    @Nullable
    final String identifier;
    @NonNull
    final DeliveryType delivery;
    @NonNull
    public final String mimeType;
    @Nullable
    private final Integer bitrate;
    /**
     * Always set, since build() produces no instance while either dimension is null in the
     * builder.
     */
    public final int width;
    public final int height;
    @Nullable
    private final Boolean scalable;
    @Nullable
    private final Boolean maintainAspectRatio;
    @NonNull
    final String url;
    @Nullable
    final LinearCreative creative;
    /**
     * Required; build() yields null without it.
     */
    @NonNull
    final Duration source;
    @Nullable
    final String apiFramework;

    MediaFile(@Nullable String identifier,
              @NonNull DeliveryType delivery,
              @NonNull String mimeType,
              @Nullable Integer bitrate,
              int width,
              int height,
              @Nullable Boolean scalable,
              @Nullable Boolean maintainAspectRatio,
              @NonNull String url,
              @Nullable LinearCreative creative,
              @NonNull Duration source,
              @Nullable String apiFramework) {
        this.identifier = identifier;
        this.delivery = delivery;
        this.url = url;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.scalable = scalable;
        this.maintainAspectRatio = maintainAspectRatio;
        this.creative = creative;
        this.source = source;
        this.apiFramework = apiFramework;
    }

    @Nullable
    Companion pickCompanion(@Nullable Companion.Picker companionPicker) {
        return creative != null ? creative.pickCompanion(companionPicker) : null;
    }

    @Nullable
    Icon pickIcon(@Nullable Icon.Picker iconPicker) {
        return creative != null ? creative.pickIcon(iconPicker) : null;
    }

    /**
     * Returns the creative's click-through target, not the media URL in the url field. It gives
     * null when the creative, its video clicks or its click-through is absent.
     */
    @Nullable
    String getUrl() {
        if (creative != null && creative.videoClicks != null && creative.videoClicks.clickThrough != null) {
            return creative.videoClicks.clickThrough.content;
        }
        return null;
    }

    @NonNull
    MediaFileBuilder newBuilder() {
        return new MediaFileBuilder(this);
    }

    enum DeliveryType {
        STREAMING,
        PROGRESSIVE;

        /**
         * Matches the constant name ignoring case, so progressive and PROGRESSIVE both map to
         * PROGRESSIVE. A null or unrecognised value gives null, because equalsIgnoreCase(null) is
         * false for every constant.
         */
        @Nullable
        public static DeliveryType fromString(@Nullable String value) {
            for (final DeliveryType deliveryType : DeliveryType.values()) {
                if (deliveryType.name().equalsIgnoreCase(value)) {
                    return deliveryType;
                }
            }
            return null;
        }
    }

    static class MediaFileBuilder {

        @Nullable
        private String identifier;
        @Nullable
        private DeliveryType delivery;
        @Nullable
        private String mimeType;
        @Nullable
        private Integer bitrate;
        /**
         * Boxed so that a missing attribute stays distinguishable from zero until build() unboxes
         * it.
         */
        @Nullable
        private Integer width;
        @Nullable
        private Integer height;
        @Nullable
        private Boolean scalable;
        @Nullable
        private Boolean maintainAspectRatio;
        @Nullable
        private String url;
        @Nullable
        private LinearCreative creative;
        @Nullable
        private Duration source;
        @Nullable
        private String apiFramework;

        /**
         * Copies every field, including creative and source, so the copy builds without any setter
         * calls.
         */
        private MediaFileBuilder(@NonNull MediaFile mediaFile) {
            identifier = mediaFile.identifier;
            delivery = mediaFile.delivery;
            mimeType = mediaFile.mimeType;
            bitrate = mediaFile.bitrate;
            width = mediaFile.width;
            height = mediaFile.height;
            scalable = mediaFile.scalable;
            maintainAspectRatio = mediaFile.maintainAspectRatio;
            url = mediaFile.url;
            creative = mediaFile.creative;
            source = mediaFile.source;
            apiFramework = mediaFile.apiFramework;
        }

        /**
         * Must be called with the parser on the MediaFile start tag. Attributes are read first
         * because readText moves the parser off the start tag, where attributes are available. The
         * closing require throws unless readText left the parser on the matching end tag. Creative
         * and source are left unset here.
         */
        MediaFileBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "MediaFile");

            identifier = parser.getAttributeValue(null, "id");
            delivery = DeliveryType.fromString(parser.getAttributeValue(null, "delivery"));
            mimeType = parser.getAttributeValue(null, "type");
            bitrate = XmlParsers.parseIntAttribute(parser, "bitrate");
            width = XmlParsers.parseIntAttribute(parser, "width");
            height = XmlParsers.parseIntAttribute(parser, "height");
            scalable = XmlParsers.parseBooleanAttribute(parser, "scalable");
            maintainAspectRatio = XmlParsers.parseBooleanAttribute(parser, "maintainAspectRatio");
            apiFramework = parser.getAttributeValue(null, "apiFramework");
            url = XmlParsers.readText(parser);

            parser.require(XmlPullParser.END_TAG, null, "MediaFile");
        }

        @NonNull
        public MediaFileBuilder setCreative(@Nullable LinearCreative creative) {
            this.creative = creative;
            return this;
        }

        @NonNull
        public MediaFileBuilder setSource(@Nullable Duration source) {
            this.source = source;
            return this;
        }

        /**
         * Returns null instead of throwing when any required value is missing: url, delivery,
         * mimeType, width, height or source. An unrecognised delivery attribute also ends here, as
         * null. identifier, bitrate, scalable, maintainAspectRatio, creative and apiFramework may
         * stay null.
         */
        @Nullable
        MediaFile build() {
            if (url == null) {
                return null;
            }

            if (delivery == null) {
                return null;
            }

            if (mimeType == null) {
                return null;
            }

            if (width == null) {
                return null;
            }

            if (height == null) {
                return null;
            }

            if (source == null) {
                return null;
            }

            return new MediaFile(
                    identifier,
                    delivery,
                    mimeType,
                    bitrate,
                    width,
                    height,
                    scalable,
                    maintainAspectRatio,
                    url,
                    creative,
                    source,
                    apiFramework
            );
        }
    }
}
