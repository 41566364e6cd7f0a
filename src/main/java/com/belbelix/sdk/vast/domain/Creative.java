/*
 * Models one VAST creative and builds it either from a parsed Creative element or from an existing
 * creative. A CreativeBuilder holds a linear delegate, a companion-ads delegate, both or neither,
 * chosen by the child elements seen or by the runtime type of the source creative. Wrapper linear
 * content can be merged into the linear delegate before build, which returns that delegate's
 * result only when exactly one delegate is set.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

interface Creative {

    @NonNull
    List<MediaFile> getMediaFiles();

    @NonNull
    List<Companion> getCompanions();

    class CreativeBuilder {

        @Nullable
        private LinearCreative.LinearCreativeBuilder linearBuilder;
        @Nullable
        private CompanionAd.CompanionAdBuilder companionAdsBuilder;

        /**
         * Copying picks the delegate by runtime type; a creative that is neither LinearCreative
         * nor CompanionAd leaves both delegates null, so build later returns null for it.
         */
        CreativeBuilder(@NonNull Creative creative) {
            if (creative instanceof LinearCreative) {
                linearBuilder = ((LinearCreative) creative).toBuilder();
            } else if (creative instanceof CompanionAd) {
                companionAdsBuilder = ((CompanionAd) creative).toBuilder();
            }
        }

        /**
         * The id, sequence and adID attributes are read first, while the parser still sits on the
         * Creative start tag, and are copied onto whichever child builder is created. The loop
         * relies on each child builder and skipElement leaving the parser on that child's end tag,
         * so the next END_TAG seen at this level is the Creative's own.
         */
        CreativeBuilder(@NonNull XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
            xmlPullParser.require(XmlPullParser.START_TAG, null, "Creative");
            final String id = xmlPullParser.getAttributeValue(null, "id");
            final Integer sequence = XmlParsers.parseIntAttribute(xmlPullParser, "sequence");
            final String adId = xmlPullParser.getAttributeValue(null, "adID");

            while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                final String name = xmlPullParser.getName();

                // Tag names match case-insensitively, and a later Linear child replaces a builder
                // made from an earlier one.
                if ("Linear".equalsIgnoreCase(name)) {
                    linearBuilder = (LinearCreative.LinearCreativeBuilder) new LinearCreative.LinearCreativeBuilder(xmlPullParser)
                            .setId(id)
                            .setAdId(adId)
                            .setSequence(sequence);
                } else if ("CompanionAds".equalsIgnoreCase(name)) {
                    companionAdsBuilder = (CompanionAd.CompanionAdBuilder) new CompanionAd.CompanionAdBuilder(xmlPullParser)
                            .setId(id)
                            .setAdId(adId)
                            .setSequence(sequence);
                } else {
                    XmlParsers.skipElement(xmlPullParser);
                }
            }
        }

        @NonNull
        CreativeBuilder applyWrapperCreatives(@NonNull List<WrapperCreative> creatives) {
            // Only linear content is merged: wrapper entries of other types are ignored here, and
            // a creative without a linear delegate passes through unchanged.
            if (!creatives.isEmpty()) {
                if (linearBuilder != null) {
                    for (WrapperCreative creative : creatives) {
                        if (creative instanceof WrapperLinearCreative) {
                            //noinspection ConstantConditions
                            linearBuilder.applyLinearContent((WrapperLinearCreative) creative);
                        }
                    }
                }
            }
            return this;
        }


        @Nullable
        Creative build() {
            // Having both delegates is treated as ambiguous and yields null, as does having
            // neither; the casts rely on each delegate builder producing a Creative.
            if (linearBuilder != null && companionAdsBuilder != null) {
                return null;
            } else if (linearBuilder != null) {
                return (Creative) linearBuilder.build();
            } else if (companionAdsBuilder != null) {
                return (Creative) companionAdsBuilder.build();
            }
            return null;
        }
    }
}
