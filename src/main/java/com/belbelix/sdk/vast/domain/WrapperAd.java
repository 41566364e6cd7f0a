/*
 * A VAST <Wrapper> ad: beyond the common fields, it keeps the trimmed VASTAdTagURI and the
 * wrapper's own creatives. getAds() loads the VAST document behind the URI, reports load or parse
 * failures through the wrapper's error element, and returns each loaded ad merged with this
 * wrapper via VastAd.AdParser. The builder parses the <Wrapper> element, letting BaseAdBuilder
 * take the shared children first, and build() returns null when there is no URI. A wrapper has no
 * media or companions of its own, so those accessors throw.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.VASTLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Wrapper Ad
 */
class WrapperAd extends BaseVastAd {

    @NonNull
    final String uri;

    @NonNull
    final List<WrapperCreative> creatives;

    private WrapperAd(@Nullable final String id,
                      @Nullable final Integer sequence,
                      @NonNull final AdSystem adSystem,
                      @Nullable final VastError error,
                      @NonNull final List<Impression> impressions,
                      @NonNull final String uri,
                      @NonNull final List<WrapperCreative> creatives) {

        super(id, sequence, adSystem, error, impressions);
        this.uri = uri;
        this.creatives = Collections.unmodifiableList(creatives);
    }

    @Override
    public boolean isWrapper() {
        return true;
    }

    /**
     * Every call loads the URI again, since the result is not stored. Any failure ends in an empty
     * list, and its reason reaches only the error element, when one exists.
     */
    @NonNull
    @Override
    public List<VastAd> getAds() {
        Vast vast = null;
        try {
            vast = Vast.load(uri);
        } catch (VastParseException e) {
            VASTLog.e("Failed to parse VAST XML", e);
            if (error != null) {
                // XML parsing error
                error.fire(100);
            }
        } catch (IOException e) {
            VASTLog.e("Failed to follow VAST redirect <" + uri + ">", e);
            if (error != null) {
                // redirect could not be followed
                error.fire(301);
            }
        }

        // Reached when either exception was caught; without an error element, the failure is only
        // logged.
        if (vast == null) {
            return Collections.emptyList();
        }

        // A response with no ads and no error element falls through and yields an empty list
        // without firing anything.
        if (vast.ads.isEmpty() && vast.error != null) {
            // no ads found behind the wrapper
            vast.error.fire(303);
            return Collections.emptyList();
        }

        List<VastAd> ads = new ArrayList<>(vast.ads.size());
        if (!vast.ads.isEmpty()) {
            for (VastAd ad : vast.ads) {
                // Each loaded ad is rebuilt with this wrapper merged in, so two ads behind the URI
                // give two merged ads in the same order.
                final VastAd filledAd = new VastAd.AdParser(ad)
                        .mergeWrapper(this)
                        .build();
                ads.add(filledAd);
            }
        }
        return ads;
    }

    @NonNull
    @Override
    public Collection<MediaFile> getMediaFiles() {
        // Callers must resolve a wrapper through getAds() and ask the resulting ads instead.
        throw new UnsupportedOperationException();
    }

    @NonNull
    @Override
    public List<Companion> getCompanions() {
        throw new UnsupportedOperationException();
    }

    @NonNull
    public WrapperAdBuilder toBuilder() {
        return new WrapperAdBuilder(this);
    }

    /**
     * Extends the raw BaseAdBuilder, so getSelf and buildAd use raw types and buildAd receives an
     * untyped impressions list.
     */
    static class WrapperAdBuilder extends BaseAdBuilder {

        @Nullable
        private String uri;

        @Nullable
        private CreativeList.CreativeListBuilder creativesBuilder;

        WrapperAdBuilder(@NonNull final WrapperAd wrapperAd) {
            super(wrapperAd);
            this.creativesBuilder = new CreativeList.CreativeListBuilder(wrapperAd.creatives);
            this.uri = wrapperAd.uri;
        }

        WrapperAdBuilder(@NonNull final XmlPullParser parser)
                throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "Wrapper");

            // parseChild is tried first, so <AdSystem>, <Error> and <Impression> are handled by
            // BaseAdBuilder and never reach the checks below.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                if (parseChild(parser)) {
                    continue;
                }

                final String name = parser.getName();

                // <VASTAdTagURI> element -> to be loaded
                if ("VASTAdTagURI".equalsIgnoreCase(name)) {
                    // readElementText returns null for an empty <VASTAdTagURI/>, which later makes
                    // build() return null.
                    uri = XmlParsers.readElementText(parser, name);
                    if (uri != null) {
                        uri = uri.trim(); // might contain whitespace
                    }
                }

                // <Creatives> element -> merge with the loaded Creatives
                else if ("Creatives".equalsIgnoreCase(name)) {
                    creativesBuilder = new CreativeList.CreativeListBuilder(parser);
                }

                else {
                    XmlParsers.skipElement(parser);
                }

            }

        }

        @NonNull
        WrapperAdBuilder asWrapperBuilder() {
            return this;
        }

        @Nullable
        protected WrapperAd buildWrapper(final String id,
                                         final Integer sequence,
                                         @NonNull final AdSystem adSystem,
                                         @Nullable final VastError error,
                                         @NonNull final List<Impression> impressions) {
            // Without a URI there is nothing for getAds to load, so no WrapperAd is built.
            if (uri == null) {
                return null;
            }

            // A missing <Creatives> becomes an empty creative list rather than null, keeping the
            // creatives field non-null.
            if (creativesBuilder == null) {
                creativesBuilder = new CreativeList.CreativeListBuilder();
            }
            return new WrapperAd(id, sequence, adSystem, error, impressions,
                    uri, creativesBuilder.build());
        }

        @NonNull
        @Override
        BaseAdBuilder getSelf() {
            return asWrapperBuilder();
        }

        @Override
        @Nullable
        protected BaseVastAd buildAd(final String id,
                                  final Integer sequence,
                                  @NonNull final AdSystem adSystem,
                                  @Nullable final VastError error,
                                  @NonNull final List impressions) {
            return buildWrapper(id, sequence, adSystem, error, impressions);
        }
    }
}
