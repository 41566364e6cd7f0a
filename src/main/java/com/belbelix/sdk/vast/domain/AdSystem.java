/*
 * Holds a parsed <AdSystem> element. The builder reads the optional version attribute and the
 * trimmed element text from a parser positioned on the start tag, and build() turns them into an
 * immutable AdSystem. toBuilder() feeds an existing value back into a builder, so a copied ad can
 * be rebuilt.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * {@code AdSystem} element
 */
class AdSystem {

    @NonNull
    final String name;

    @Nullable
    final String version;

    private AdSystem(@NonNull final String name, @Nullable final String version) {
        this.name = name;
        this.version = version;
    }

    @NonNull
    AdSystemBuilder toBuilder() {
        return new AdSystemBuilder(this);
    }

    static class AdSystemBuilder {

        @Nullable
        private final String version;

        @Nullable
        private final String name;

        private AdSystemBuilder(@NonNull final AdSystem system) {
            this.version = system.version;
            this.name = system.name;
        }

        AdSystemBuilder(@NonNull final XmlPullParser parser)
                throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "AdSystem");

            version = parser.getAttributeValue(null, "version");
            name = XmlParsers.readText(parser);

            parser.require(XmlPullParser.END_TAG, null, "AdSystem");
        }

        @Nullable
        AdSystem build() {
            // An empty <AdSystem/> makes readText return null, so no AdSystem is built.
            // BaseAdBuilder.build then drops the whole ad.
            if (name == null) {
                return null;
            }
            return new AdSystem(name, version);
        }
    }
}
