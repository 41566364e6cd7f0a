/*
 * Parses a VAST XML document into its version, its document-level Error element and its ads, and
 * gives access to the media files and companions of its valid ads. process() parses a string and
 * replaces wrapper ads with their inner ads through hasWrapper and unwrap until none remain. It
 * then reports error 101 and throws when the version or the ads are missing, or reports 102 for a
 * version below the minimum. load() only builds a document from a URL stream, without unwrapping
 * or these checks. VastBuilder reads the XML or copies an existing Vast, and build() assembles the
 * immutable result.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Vast {

    @Nullable
    private static final Version MINIMUM_VERSION = Version.parse("3.0");
    @Nullable
    final Version version;

    @Nullable
    final VastError error;

    @NonNull
    final List<VastAd> ads;

    private Vast(@Nullable Version version, @Nullable VastError error, @NonNull List<VastAd> ads) {
        this.version = version;
        this.error = error;
        this.ads = Collections.unmodifiableList(ads);
    }

    @NonNull
    private static Vast parse(@NonNull InputStream in) throws IOException {
        if (MINIMUM_VERSION == null) {
            throw new NullPointerException();
        }

        Vast vast;
        try {
            vast = new VastBuilder(in).build();
        } catch (XmlPullParserException e) {
            throw new VastParseException(e);
        }

        // Each pass swaps every ad for the ads returned by its getAds(), and the loop keeps going
        // as long as any ad in the result is a wrapper.
        while (vast.hasWrapper()) {
            vast = vast.unwrap();
        }

        // Error code 101 is sent to the document's Error URL, if any, before throwing.
        if (vast.version == null || vast.ads.isEmpty()) {
            reportError(vast.error, 101);
            throw new VastException("Cannot process VAST xml. Some of mandatory components are missing");
        }

        // Code 102 is only reported when the document's version is lower than the minimum;
        // parsing still succeeds.
        if (MINIMUM_VERSION.compareTo(vast.version) > 0) {
            reportError(vast.error, 102);
        }

        return vast;
    }

    /**
     * A null error means the document had no Error element, so nothing is fired.
     */
    private static void reportError(@Nullable VastError error, int errorCode) {
        if (error != null) {
            error.fire(errorCode);
        }
    }

    @NonNull
    public static Vast load(@NonNull String url) throws IOException {
        // The stream is closed in finally whether building succeeds or throws; a failure while
        // closing is ignored so it cannot replace the result or the original exception.
        InputStream is = null;

        try {
            is = StreamUtils.openStream(url);
            // Unlike process(), this result is not unwrapped or checked, so it may still hold
            // wrapper ads or lack a version.
            return new VastBuilder(is).build();
        } catch (XmlPullParserException e) {
            throw new VastParseException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                    // nothing to do
                }
            }
        }
    }

    @NonNull
    public static Vast process(@NonNull String xml) throws IOException {
        ByteArrayInputStream inputStream = null;
        try {
            // The string is encoded as UTF-8 bytes so the XML parser can read it from an in-memory
            // stream.
            inputStream = new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8")));

            return parse(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                    // nothing to do
                }
            }
        }
    }

    @Nullable
    Companion pickCompanion(@Nullable Companion.Picker picker) {
        List<Companion> companions = new ArrayList<>(ads.size());
        for (VastAd ad : ads) {
            // Ads that are not valid are skipped. Only the valid ads contribute companions.
            if (!ad.isValid()) {
                continue;
            }
            companions.addAll(ad.getCompanions());
        }

        // A picker receives the whole list, which may be empty. Without a picker, the first
        // companion of the first valid ad that has any is returned.
        if (picker != null) {
            return picker.pick(companions);
        }

        if (companions.isEmpty()) {
            return null;
        } else {
            return companions.get(0);
        }
    }

    @NonNull
    VastBuilder toBuilder() {
        return new VastBuilder(this);
    }

    /**
     * Reports the error code to the Error URLs of the document and of its ads.
     */
    void reportError(int errorCode) {
        reportError(error, errorCode);
        for (VastAd ad : ads) {
            // Each ad must be a BaseVastAd, or the cast throws ClassCastException.
            reportError(((BaseVastAd) ad).error, errorCode);
        }
    }

    @Nullable
    MediaFile pickMediaFile(@Nullable MediaFiles.Picker picker) {
        List<MediaFile> files = new ArrayList<>(ads.size());
        for (VastAd ad : ads) {
            // Same skip rule as pickCompanion: only valid ads give media files.
            if (!ad.isValid()) {
                continue;
            }
            files.addAll(ad.getMediaFiles());
        }

        if (picker != null) {
            return picker.pickMediaFile(files);
        }

        if (files.isEmpty()) {
            return null;
        } else {
            return files.get(0);
        }
    }

    boolean hasWrapper() {
        if (!ads.isEmpty()) {
            for (VastAd ad : ads) {
                if (ad.isWrapper()) {
                    return true;
                }
            }
        }
        return false;
    }

    @NonNull
    Vast unwrap() {
        // Flattens the inner ads of every ad into one list. Version and Error are kept through
        // toBuilder, and setAds replaces the builder's ad list, so toBuilder's filter on ads has
        // no effect here.
        List<VastAd> newAds = new ArrayList<>(ads.size());
        if (!ads.isEmpty()) {
            for (VastAd ad : ads) {
                newAds.addAll(ad.getAds());
            }
        }

        return toBuilder().setAds(newAds).build();
    }

    /**
     * Holds the version string, an Error builder and one AdParser per ad until build() turns them
     * into a Vast.
     */
    public static class VastBuilder {
        @Nullable
        private final String version;
        @Nullable
        private VastError.ErrorBuilder errorBuilder;
        @Nullable
        private List<VastAd.AdParser> adHolders;

        /**
         * Only ads that are also VastError are carried over; other ads are dropped from the
         * rebuilt document.
         */
        private VastBuilder(@NonNull Vast vast) {
            // The version is kept as text and parsed again in build().
            this.version = vast.version == null ? null : vast.version.toString();
            this.errorBuilder = vast.error != null ? vast.error.toBuilder() : null;
            this.adHolders = new ArrayList<>(vast.ads.size());
            for (VastAd ad : vast.ads) {
                if (ad instanceof VastError) {
                    this.adHolders.add(new VastAd.AdParser(ad));
                }
            }
        }

        public VastBuilder(@NonNull InputStream vastInputStream) throws IOException, XmlPullParserException {
            this(XmlParsers.createParser(vastInputStream));
        }

        public VastBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "VAST");

            this.version = parser.getAttributeValue(null, "version");

            // The loop stops at the first END_TAG returned by next(), so each child handler must
            // leave the parser on its own element's end tag for that END_TAG to be the closing
            // VAST tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if ("Error".equalsIgnoreCase(name)) {
                    // If several Error elements appear, only the last one is kept.
                    this.errorBuilder = new VastError.ErrorBuilder(parser);

                } else if ("Ad".equalsIgnoreCase(name)) {
                    // Created lazily; when the document has no Ad elements it stays null and
                    // build() yields an empty ad list.
                    if (this.adHolders == null) {
                        this.adHolders = new ArrayList<>();
                    }
                    this.adHolders.add(new VastAd.AdParser(parser));

                } else {
                    XmlParsers.skipElement(parser);
                }
            }
        }

        @NonNull
        public VastBuilder setAds(@Nullable List<VastAd> ads) {
            // Null clears all ads; otherwise each ad is wrapped in a new AdParser.
            if (ads == null) {
                this.adHolders = null;
                return this;
            }

            this.adHolders = new ArrayList<>(ads.size());
            for (VastAd ad : ads) {
                this.adHolders.add(new VastAd.AdParser(ad));
            }
            return this;
        }

        @NonNull
        public Vast build() {
            List<VastAd> ads = new ArrayList<>(adHolders == null ? 0 : adHolders.size());
            if (adHolders != null && !adHolders.isEmpty()) {
                for (VastAd.AdParser ad : adHolders) {
                    VastAd built = ad.build();
                    // Ads whose parser returns null are dropped, so the ad list can be shorter
                    // than the number of Ad elements.
                    if (built != null) {
                        ads.add(built);
                    }
                }
            }
            return new Vast(Version.parse(version), errorBuilder != null ? errorBuilder.build() : null, ads);
        }
    }
}
