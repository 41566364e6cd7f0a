/*
 * Collects an ad's creatives as CreativeBuilder objects, filled either from a parsed Creatives
 * element or from an existing creative list, and turns them into creatives. During a wrapper
 * merge, the wrapper's creatives are first offered to every existing builder, and then those that
 * are CompanionAd instances are appended as new builders. attachAd separately rebuilds a list of
 * creatives so each one refers to its owning inline ad.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class Creatives {

    static class CreativesBuilder {

        /**
         * Stays null until a Creative child is parsed or a wrapper merge adds companions; the list
         * constructor always sets it.
         */
        @Nullable
        private List<Creative.CreativeBuilder> creativeBuilders;

        /**
         * Each creative is wrapped in its own builder via toBuilder, so later merges change the
         * builders rather than the source creatives.
         */
        CreativesBuilder(@NonNull List<Creative> creativeList) {
            creativeBuilders = new ArrayList<>(creativeList.size());
            for (Creative creative : creativeList) {
                creativeBuilders.add(new Creative.CreativeBuilder(creative));
            }
        }

        /**
         * Children other than Creative are skipped; if none appears the field stays null and build
         * returns null.
         */
        CreativesBuilder(@NonNull XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
            xmlPullParser.require(XmlPullParser.START_TAG, null, "Creatives");

            while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                if ("Creative".equalsIgnoreCase(xmlPullParser.getName())) {
                    if (creativeBuilders == null) {
                        creativeBuilders = new ArrayList<>();
                    }
                    creativeBuilders.add(new Creative.CreativeBuilder(xmlPullParser));
                } else {
                    XmlParsers.skipElement(xmlPullParser);
                }
            }
        }

        @NonNull
        CreativesBuilder applyWrapperCreatives(@NonNull List<WrapperCreative> creatives) {
            if (!creatives.isEmpty()) {
                // Each builder decides what it accepts; only builders holding a linear delegate
                // take wrapper linear content.
                if (creativeBuilders != null && !creativeBuilders.isEmpty()) {
                    for (Creative.CreativeBuilder creativeBuilder : creativeBuilders) {
                        creativeBuilder.applyWrapperCreatives(creatives);
                    }
                }
                // Sized to the wrapper list as an upper bound, since at most every wrapper
                // creative is a companion.
                final List<CompanionAd> companions = new ArrayList<>(creatives.size());

                for (WrapperCreative creative : creatives) {
                    // Wrapper companion ads become extra creatives instead of being merged into
                    // existing ones; for example one inline creative plus a wrapper list holding
                    // one CompanionAd gives two builders.
                    if (creative instanceof CompanionAd) {
                        companions.add((CompanionAd) creative);
                    }
                }

                if (!companions.isEmpty()) {
                    if (creativeBuilders == null) {
                        creativeBuilders = new ArrayList<>();
                    }
                    for (CompanionAd companionAd : companions) {
                        creativeBuilders.add(new Creative.CreativeBuilder(companionAd));
                    }
                }
            }
            return this;
        }

        @Nullable
        List<Creative> build() {
            // Null, empty, and every-builder-failed all collapse to null, so callers never receive
            // an empty list from here.
            if (creativeBuilders == null) {
                return null;
            } else if (creativeBuilders.isEmpty()) {
                return null;
            }
            final List<Creative> creatives = new ArrayList<>(creativeBuilders.size());
            for (Creative.CreativeBuilder builder : creativeBuilders) {
                // Builders that return null, such as those with neither or both delegates or an
                // unbuildable delegate, are dropped.
                final Creative creative = builder.build();
                if (creative != null) {
                    creatives.add(creative);
                }
            }
            if (creatives.isEmpty()) {
                return null;
            }
            return creatives;
        }

    }

    /**
     * Each creative is rebuilt through toBuilder with the inline ad set. Elements that are neither
     * LinearCreative nor CompanionAd, or whose rebuild returns null, are omitted, so the result
     * can be shorter than the input.
     */
    @NonNull
    static List<Creative> attachAd(@NonNull List<Creative> creatives, @NonNull InLineAd inLineAd) {
        final List<Creative> clones = new ArrayList<>(creatives.size());
        for (Creative creative : creatives) {
            Creative attached = null;
            if (creative instanceof LinearCreative) {
                attached = (Creative) ((LinearCreative) creative).toBuilder().withInLineAd(inLineAd).build();
            } else if (creative instanceof CompanionAd) {
                attached = (Creative) ((CompanionAd) creative).toBuilder().withInLineAd(inLineAd).build();
            }
            if (attached != null) {
                clones.add(attached);
            }
        }
        return clones;
    }
}
