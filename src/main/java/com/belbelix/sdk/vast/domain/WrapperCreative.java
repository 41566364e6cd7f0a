/*
 * Groups the wrapper creative types. Its nested CreativeBuilder parses one <Creative> element,
 * reads id, sequence and adID from its attributes, and hands them to whichever child builder it
 * creates: <Linear> becomes a WrapperLinearCreative builder and <CompanionAds> a CompanionAd
 * builder. build() yields one creative or null. The copy constructor picks the builder by the
 * creative's runtime type.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Creative
 */
interface WrapperCreative {

    class CreativeBuilder {

        @Nullable
        private WrapperLinearCreative.LinearCreativeBuilder linearBuilder;

        @Nullable
        private CompanionAd.CompanionAdBuilder companionBuilder;

        CreativeBuilder(@NonNull final WrapperCreative creative) {
            // A creative of any other type leaves both builders null, so build() returns null.
            if (creative instanceof WrapperLinearCreative) {
                linearBuilder = ((WrapperLinearCreative) creative).toBuilder();
            } else if (creative instanceof CompanionAd) {
                companionBuilder = ((CompanionAd) creative).toBuilder();
            }
        }

        CreativeBuilder(@NonNull final XmlPullParser parser)
                throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "Creative");

            final String creativeId = parser.getAttributeValue(null, "id");
            // A missing or non-numeric sequence attribute becomes null rather than an error.
            final Integer creativeSequence = XmlParsers.parseIntAttribute(parser, "sequence");
            final String creativeAdId = parser.getAttributeValue(null, "adID");

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = parser.getName();

                // <Linear> child
                if ("Linear".equalsIgnoreCase(name)) {
                    // The cast is needed because the raw BaseCreativeBuilder setters return
                    // BaseCreativeBuilder. If a <Creative> holds two <Linear> children, the later
                    // one replaces the first.
                    linearBuilder = (WrapperLinearCreative.LinearCreativeBuilder) new WrapperLinearCreative.LinearCreativeBuilder(parser)
                            .setId(creativeId)
                            .setAdId(creativeAdId)
                            .setSequence(creativeSequence);
                }

                // <CompanionAds> child
                else if ("CompanionAds".equalsIgnoreCase(name)) {
                    companionBuilder = (CompanionAd.CompanionAdBuilder) new CompanionAd.CompanionAdBuilder(parser)
                            .setId(creativeId)
                            .setAdId(creativeAdId)
                            .setSequence(creativeSequence);
                }
                // <Other creative> child -> skip
                else {
                    XmlParsers.skipElement(parser);
                }
            }
        }

        @Nullable
        WrapperCreative build() {

            // Should be all null except at most one of them
            if (linearBuilder != null & companionBuilder != null) {
                return null;
            }

            BaseCreative creative;
            if (linearBuilder != null) {
                creative = linearBuilder.build();
            } else if (companionBuilder != null) {
                creative = companionBuilder.build();
            } else {
                return null;
            }
            // The chosen builder returns a WrapperLinearCreative or a CompanionAd, both of which
            // implement WrapperCreative, so the cast holds; a null build result passes through as
            // null.
            return (WrapperCreative) creative;
        }
    }
}
