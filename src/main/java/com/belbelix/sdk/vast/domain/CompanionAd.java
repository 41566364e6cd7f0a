/*
 * A <CompanionAds> creative. The builder reads each <Companion> child into a Companion.Builder and
 * skips other children. build() keeps the companions that build successfully and returns null when
 * none do. Id, sequence and ad id come from BaseCreativeBuilder and are set by the enclosing
 * <Creative> parser. The ad can carry an InLineAd set through withInLineAd, and has no media files
 * of its own.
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
 * Companion Ad
 */
class CompanionAd extends BaseCreative implements Creative, WrapperCreative {

    @Nullable
    final InLineAd inLineAd;

    @NonNull
    final List<Companion> companions;

    /**
     * The parameter order is id, adId, sequence, while the super constructor takes id, sequence,
     * adId, so callers must follow this order.
     */
    private CompanionAd(@Nullable final String id,
                        @Nullable final String adId,
                        @Nullable final Integer sequence,
                        @NonNull final List<Companion> companions,
                        @Nullable final InLineAd inLineAd) {
        super(id, sequence, adId);
        this.inLineAd = inLineAd;
        this.companions = Collections.unmodifiableList(companions);
    }

    @NonNull
    CompanionAdBuilder toBuilder() {
        return new CompanionAdBuilder(this);
    }

    @NonNull
    @Override
    public List<MediaFile> getMediaFiles() {
        // Companion creatives carry companions rather than media, so this is always the immutable
        // empty list.
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public List<Companion> getCompanions() {
        return companions;
    }

    /**
     * Extends the raw BaseCreativeBuilder, so chained setters return BaseCreativeBuilder and
     * callers cast back to CompanionAdBuilder, as WrapperCreative.CreativeBuilder does.
     */
    static class CompanionAdBuilder extends BaseCreativeBuilder {

        @Nullable
        private InLineAd inLineAd;

        @Nullable
        private List<Companion.Builder> companionBuilders;

        /**
         * Turns each companion back into a builder. The ad is not carried over and must
         * be set again through withInLineAd.
         */
        private CompanionAdBuilder(@NonNull final CompanionAd companionAd) {
            super(companionAd);
            this.companionBuilders = new ArrayList<>(companionAd.companions.size());
            for (Companion companion : companionAd.companions) {
                companionBuilders.add(companion.toBuilder());
            }
        }

        CompanionAdBuilder(@NonNull final XmlPullParser parser)
                throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "CompanionAds");

            // Non-start events such as whitespace text are passed over, and skipElement consumes
            // an unknown child together with its nested tags. The END_TAG that stops the loop is
            // therefore the one closing CompanionAds, provided Companion.Builder also leaves the
            // parser on its own end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = parser.getName();

                // <Companion> child
                if ("Companion".equalsIgnoreCase(name)) {
                    if (companionBuilders == null) {
                        companionBuilders = new ArrayList<>();
                    }
                    companionBuilders.add(new Companion.Builder(parser));
                }

                // <Some other element> -> skip
                else {
                    XmlParsers.skipElement(parser);
                }
            }
        }

        @NonNull
        CompanionAdBuilder asCompanionBuilder() {
            return this;
        }

        @NonNull
        CompanionAdBuilder withInLineAd(@Nullable final InLineAd inLineAd) {
            this.inLineAd = inLineAd;
            return this;
        }

        @Nullable
        protected CompanionAd buildCompanionAd(@Nullable final String id,
                                               @Nullable final Integer sequence,
                                               @Nullable final String adId) {

            // <CompanionAds/>, or one with only unknown children, leaves the list null, so no
            // creative is built.
            if (companionBuilders == null) {
                return null;
            }
            if (companionBuilders.isEmpty()) {
                return null;
            }

            final List<Companion> companions = new ArrayList<>(companionBuilders.size());
            for (Companion.Builder builder : companionBuilders) {
                final Companion companion = builder.build();
                if (companion != null) {
                    companions.add(companion);
                }
            }

            // If three companions were parsed but all three build to null, the list is empty and
            // the creative is dropped as well.
            if (companions.isEmpty()) {
                return null;
            }

            // inLineAd is whatever withInLineAd last set, or null if it was never called.
            return new CompanionAd(id, adId, sequence, companions, inLineAd);
        }

        @NonNull
        @Override
        BaseCreativeBuilder getSelf() {
            return asCompanionBuilder();
        }

        @Nullable
        @Override
        protected BaseCreative buildCreative(@Nullable final String id,
                                             @Nullable final Integer sequence,
                                             @Nullable final String adId) {

            return buildCompanionAd(id, sequence, adId);
        }
    }
}
