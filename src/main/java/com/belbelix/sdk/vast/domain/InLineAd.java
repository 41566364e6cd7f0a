/*
 * Represents an inline VAST ad: a title and a non-empty list of creatives, alongside the id,
 * sequence, ad system, error and impressions held by BaseVastAd. InLineAdBuilder fills these from
 * an InLine element or from an existing ad, can absorb a wrapper ad's impressions and creatives
 * through mergeWrapper, and builds only when a title and at least one creative exist. On
 * construction each creative is rebuilt to point back at this ad, and the media files and
 * companions exposed here are gathered from those rebuilt creatives.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class InLineAd extends BaseVastAd {

    @NonNull
    final String title;
    @NonNull
    final List<Creative> creatives;

    private InLineAd(@Nullable String id,
                     @Nullable Integer sequence,
                     @NonNull AdSystem adSystem,
                     @NonNull String title,
                     @Nullable VastError error,
                     @NonNull List<Impression> impressions,
                     @NonNull List<Creative> creatives) {
        super(id, sequence, adSystem, error, impressions);
        this.title = title;
        // Creatives.attachAd receives this before the constructor finishes; the stored list holds
        // the rebuilt copies, not the list passed in, and can be shorter if any rebuild yields
        // null.
        this.creatives = Collections.unmodifiableList(Creatives.attachAd(creatives, this));
    }

    /**
     * Companions are gathered from every creative in list order; with a picker the picker chooses,
     * otherwise the first companion is returned, and null comes back when no creative has any.
     */
    @Nullable
    public Companion pickCompanion(@Nullable Companion.Picker picker) {
        final Collection<Companion> companions = new ArrayList<>();

        for (Creative creative : creatives) {
            companions.addAll(creative.getCompanions());
        }

        if (!companions.isEmpty()) {
            if (picker != null) {
                return picker.pick(companions);
            } else {
                return companions.iterator().next();
            }
        }

        return null;
    }

    @Override
    public boolean isWrapper() {
        return false;
    }

    @NonNull
    @Override
    public List<VastAd> getAds() {
        // An inline ad counts as its own single ad.
        return Collections.<VastAd>singletonList(this);
    }

    @NonNull
    @Override
    public Collection<MediaFile> getMediaFiles() {
        // Sized to the creative count as an estimate only; each call builds a fresh list, so
        // callers may modify it.
        final List<MediaFile> mediaFiles = new ArrayList<>(creatives.size());
        for (Creative creative : creatives) {
            mediaFiles.addAll(creative.getMediaFiles());
        }
        return mediaFiles;
    }

    @Override
    @NonNull
    public List<Companion> getCompanions() {
        // Same gathering as pickCompanion, returned as a new list instead of a single choice.
        final List<Companion> companions = new ArrayList<>(creatives.size());
        for (Creative creative : creatives) {
            companions.addAll(creative.getCompanions());
        }
        return companions;
    }


    @NonNull
    InLineAdBuilder toBuilder() {
        return new InLineAdBuilder(this);
    }

    static class InLineAdBuilder extends BaseAdBuilder {

        @Nullable
        private String title;
        @Nullable
        private Creatives.CreativesBuilder creativesBuilder;

        /**
         * Copying wraps the ad's creatives in builders again, so a rebuilt ad attaches fresh
         * creatives to the new ad instance.
         */
        InLineAdBuilder(@NonNull InLineAd ad) {
            super(ad);
            this.title = ad.title;
            this.creativesBuilder = new Creatives.CreativesBuilder(ad.creatives);
        }

        /**
         * The base builder's parseChild gets the first chance at each child; only children it does
         * not consume are checked for AdTitle and Creatives, and anything else is skipped.
         */
        InLineAdBuilder(@NonNull XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
            xmlPullParser.require(XmlPullParser.START_TAG, null, "InLine");

            while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = xmlPullParser.getName();
                if (parseChild(xmlPullParser)) {
                    // parsed base
                } else if ("AdTitle".equalsIgnoreCase(name)) {
                    title = XmlParsers.readElementText(xmlPullParser, name);
                } else if ("Creatives".equalsIgnoreCase(name)) {
                    creativesBuilder = new Creatives.CreativesBuilder(xmlPullParser);
                } else {
                    XmlParsers.skipElement(xmlPullParser);
                }
            }
        }

        @NonNull
        InLineAdBuilder asBuilder() {
            return this;
        }

        /**
         * Wrapper impressions are appended to this ad's own; wrapper creatives are applied only
         * when a creatives builder exists, so an inline ad parsed without Creatives ignores them.
         */
        @NonNull
        InLineAdBuilder mergeWrapper(@NonNull WrapperAd wrapperAd) {
            if (!wrapperAd.impressions.isEmpty()) {
                for (Impression impression : wrapperAd.impressions) {
                    addImpression(impression.toBuilder());
                }
            }
            if (!wrapperAd.creatives.isEmpty() && creativesBuilder != null) {
                creativesBuilder.applyWrapperCreatives(wrapperAd.creatives);
            }
            return this;
        }

        @Nullable
        protected InLineAd createInLineAd(@Nullable String id,
                                          @Nullable Integer sequence,
                                          @NonNull AdSystem adSystem,
                                          @Nullable VastError error,
                                          @NonNull List<Impression> impressions) {
            // A missing title, a missing creatives builder, or no buildable creatives each make
            // the ad unbuildable, and the base builder receives null.
            if (title == null) {
                return null;
            }
            final List<Creative> creatives = creativesBuilder == null ? null : creativesBuilder.build();
            if (creatives == null) {
                return null;
            }
            if (creatives.isEmpty()) {
                return null;
            }

            return new InLineAd(id, sequence, adSystem, title, error, impressions, creatives);
        }

        @NonNull
        @Override
        InLineAdBuilder getSelf() {
            return asBuilder();
        }

        /**
         * Hook called by the base builder; the impressions list arrives raw-typed and is passed on
         * unchanged to createInLineAd.
         */
        @Nullable
        @Override
        protected InLineAd buildAd(@Nullable String id,
                                   @Nullable Integer sequence,
                                   @NonNull AdSystem adSystem,
                                   @Nullable VastError error,
                                   @NonNull List impressions) {
            return createInLineAd(id, sequence, adSystem, error, impressions);
        }
    }
}
