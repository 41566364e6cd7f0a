/*
 * Common state and parsing for VAST ads: id, sequence, the required AdSystem, an optional error
 * and the impression list. Subclass builders pass each child start tag to parseChild, which
 * consumes <AdSystem>, <Error> and <Impression> and returns false for anything else so the
 * subclass can handle it. build() requires an AdSystem, fills in an empty impression list when
 * there is none, then delegates to buildAd. isValid checks only the sequence.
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
 * Base class for VAST ads such as {@link WrapperAd}.
 */
abstract class BaseVastAd implements VastAd {

    @Nullable
    final String id;

    @Nullable
    final Integer sequence;

    @NonNull
    final AdSystem adSystem;

    @Nullable
    final VastError error;

    @NonNull
    final List<Impression> impressions;

    protected BaseVastAd(@Nullable final String id,
                      @Nullable final Integer sequence,
                      @NonNull final AdSystem adSystem,
                      @Nullable final VastError error,
                      @NonNull final List<Impression> impressions) {
        this.id = id;
        this.sequence = sequence;
        this.adSystem = adSystem;
        this.error = error;
        // Wrapped read-only so code holding the ad cannot add or remove impressions through this
        // field.
        this.impressions = Collections.unmodifiableList(impressions);
    }

    @Override
    public boolean isValid() {
        // The sequence is optional; where given, it counts from one.
        if (sequence != null && sequence < 1) {
            return false;
        }
        return true;
    }

    abstract static class BaseAdBuilder<T extends BaseAdBuilder<T, R>, R extends BaseVastAd> {

        @Nullable
        private String id;

        @Nullable
        private Integer sequence;

        @Nullable
        private AdSystem.AdSystemBuilder adSystemBuilder;

        @Nullable
        private VastError.ErrorBuilder errorBuilder;

        @Nullable
        private Impressions.ImpressionsBuilder impressionsBuilder;

        BaseAdBuilder() {
        }

        /**
         * Turns each held value back into a builder, so build() can produce an equivalent ad and a
         * subclass can adjust it first.
         */
        BaseAdBuilder(@NonNull final BaseVastAd baseAd) {
            this.id = baseAd.id;
            this.sequence = baseAd.sequence;
            this.adSystemBuilder = baseAd.adSystem.toBuilder();
            // The error is optional, so only one that is present is converted.
            this.errorBuilder = baseAd.error == null ? null : baseAd.error.toBuilder();
            this.impressionsBuilder = new Impressions.ImpressionsBuilder(baseAd.impressions);
        }

        @NonNull
        abstract T getSelf();

        @NonNull
        public T setSequence(@Nullable final Integer sequence) {
            this.sequence = sequence;
            return getSelf();
        }

        @NonNull
        public T setId(@Nullable final String id) {
            this.id = id;
            return getSelf();
        }

        /**
         * Impressions accumulate: each <Impression> is added, in document order, to one list
         * builder created on first use.
         */
        protected void addImpression(@NonNull final Impression.ImpressionBuilder builder) {
            if (impressionsBuilder == null) {
                impressionsBuilder = new Impressions.ImpressionsBuilder(Collections.<Impression>emptyList());
            }
            impressionsBuilder.addImpression(builder);
        }

        protected boolean parseChild(@NonNull final XmlPullParser parser)
                throws IOException, XmlPullParserException {

            // Names are compared ignoring case, so <adsystem> matches too. A repeated <AdSystem>
            // or <Error> replaces the earlier builder, so only the last one counts.
            final String name = parser.getName();

            // <AdSystem> element
            if ("AdSystem".equalsIgnoreCase(name)) {
                adSystemBuilder = new AdSystem.AdSystemBuilder(parser);
                return true;
            }

            // <Error> element
            else if ("Error".equalsIgnoreCase(name)) {
                errorBuilder = new VastError.ErrorBuilder(parser);
                return true;
            }

            // <Impression> element
            else if ("Impression".equalsIgnoreCase(name)) {
                addImpression(new Impression.ImpressionBuilder(parser));
                return true;
            }

            return false;
        }

        @Nullable
        protected abstract R buildAd(@Nullable final String id,
                                     @Nullable final Integer sequence,
                                     @NonNull final AdSystem adSystem,
                                     @Nullable final VastError error,
                                     @NonNull final List<Impression> impressions);

        @Nullable
        R build() {

            // Without a buildable AdSystem (element missing or empty), the ad is dropped and
            // build() returns null, so buildAd never receives a null adSystem.
            final AdSystem adSystem = adSystemBuilder == null ? null : adSystemBuilder.build();
            if (adSystem == null) {
                return null;
            }

            final List<Impression> impressions = impressionsBuilder == null ?
                    Collections.<Impression>emptyList() : impressionsBuilder.build();

            return buildAd(id, sequence, adSystem,
                    errorBuilder == null ? null : errorBuilder.build(),
                    impressions);
        }
    }
}
