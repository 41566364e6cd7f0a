/*
 * Defines the common view of a VAST ad, inline or wrapper, plus AdParser, which builds one from an
 * Ad element or from an existing ad. After parsing, AdParser may hold an inline builder, a wrapper
 * builder, both or neither, and mergeWrapper folds a wrapper ad's impressions and creatives into
 * the inline builder only. build produces an ad only when exactly one of the two is present.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

interface VastAd {

    /**
     * If {@link #isWrapper} returns true the returned {@link VastAd} cannot be an
     * instance of {@link InLineAd}. It corresponds to type of XML Node which
     * contained in the ad element.
     *
     * @return true if the ad is a wrapper for other ad tag, false otherwise
     */
    boolean isWrapper();

    @NonNull
    List<VastAd> getAds();

    @NonNull
    Collection<MediaFile> getMediaFiles();

    @NonNull
    List<Companion> getCompanions();

    boolean isValid();

    class AdParser {

        @Nullable
        private InLineAd.InLineAdBuilder inLineBuilder;
        @Nullable
        private WrapperAd.WrapperAdBuilder wrapperBuilder;

        /**
         * Ads of any other type leave both builders null, so build returns null.
         */
        AdParser(@NonNull VastAd ad) {
            if (ad instanceof InLineAd) {
                inLineBuilder = ((InLineAd) ad).toBuilder();
            } else if (ad instanceof WrapperAd) {
                wrapperBuilder = ((WrapperAd) ad).toBuilder();
            }
        }

        /**
         * The id and sequence attributes are read from the Ad start tag and copied onto whichever
         * inline or wrapper builder is created; other children are skipped, and a repeated InLine
         * or Wrapper replaces the earlier builder.
         */
        AdParser(@NonNull XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
            xmlPullParser.require(XmlPullParser.START_TAG, null, "Ad");

            final String id = xmlPullParser.getAttributeValue(null, "id");
            final Integer sequence = XmlParsers.parseIntAttribute(xmlPullParser, "sequence");

            while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                final String name = xmlPullParser.getName();

                if ("InLine".equalsIgnoreCase(name)) {
                    inLineBuilder = (InLineAd.InLineAdBuilder) new InLineAd.InLineAdBuilder(xmlPullParser)
                            .setId(id)
                            .setSequence(sequence);
                } else if ("Wrapper".equalsIgnoreCase(name)) {
                    wrapperBuilder = (WrapperAd.WrapperAdBuilder) new WrapperAd.WrapperAdBuilder(xmlPullParser)
                            .setId(id)
                            .setSequence(sequence);
                } else {
                    XmlParsers.skipElement(xmlPullParser);
                }
            }
        }

        /**
         * Has no effect when this parser holds only a wrapper builder; the inline builder handles
         * which parts of the wrapper it accepts.
         */
        @NonNull
        AdParser mergeWrapper(@NonNull WrapperAd wrapperAd) {
            if (inLineBuilder != null) {
                //noinspection ConstantConditions
                inLineBuilder.mergeWrapper(wrapperAd);
            }
            return this;
        }

        @Nullable
        VastAd build() {
            // Both builders present is treated as ambiguous and yields null, as does neither; a
            // single builder's own build can still return null, for instance an inline ad without
            // a title.
            if (inLineBuilder != null && wrapperBuilder != null) {
                return null;
            } else if (inLineBuilder != null) {
                return inLineBuilder.build();
            } else if (wrapperBuilder != null) {
                return wrapperBuilder.build();
            }
            return null;
        }
    }
}
