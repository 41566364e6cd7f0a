/*
 * Models a StaticResource element as its text plus a creative type inferred from the creativeType
 * MIME attribute, and turns that pair into embeddable HTML. The builder reads the element or
 * copies an instance, and build() discards resources with empty content or an unsupported type.
 * Each CreativeType carries a format template into which toHtml places the HTML-encoded content.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class StaticResource {

    @NonNull
    final CreativeType type;
    @NonNull
    final String content;

    @VisibleForTesting
    StaticResource(@NonNull String content, @NonNull CreativeType type) {
        this.content = content;
        this.type = type;
    }

    /**
     * For IMAGE the content becomes the img src of a full-width page; for JAVASCRIPT it becomes a
     * script src.
     */
    @NonNull
    String toHtml() {
        return type.wrapSource(content);
    }

    @NonNull
    StaticResourceBuilder newBuilder() {
        return new StaticResourceBuilder(this);
    }

    static class StaticResourceBuilder {

        @Nullable
        private final CreativeType type;
        @Nullable
        private final String content;

        StaticResourceBuilder(@NonNull StaticResource staticResource) {
            type = staticResource.type;
            content = staticResource.content;
        }

        StaticResourceBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "StaticResource");
            // The attribute is read before readText, which moves the parser away from the start
            // tag where attributes are available.
            type = new CreativeType.CreativeTypeResolver(parser.getAttributeValue(null, "creativeType")).toCreativeType();

            content = XmlParsers.readText(parser);

            parser.require(XmlPullParser.END_TAG, null, "StaticResource");
        }

        @Nullable
        StaticResource build() {
            if (TextUtils.isEmpty(content)) {
                return null;
            }

            if (type == null) {
                return null;
            }

            return new StaticResource(
                    content,
                    type
            );
        }
    }

    enum CreativeType {
        JAVASCRIPT("<script src=\"%s\"></script>"),
        IMAGE("<html><body style=\"margin:0;padding:0\">"
                + "<img src=\"%s\""
                + " width=\"100%%\""
                + " style=\"max-width:100%%;max-height:100%%;\""
                + "/>"
                + "</body></html>");

        @NonNull
        private final String template;

        CreativeType(@NonNull String template) {
            this.template = template;
        }

        @NonNull
        String wrapSource(@NonNull String source) {
            // HTML-encoding keeps quotes or angle brackets in the content from ending the src
            // attribute; for example a&b is inserted as a&amp;b. The %% in the IMAGE template
            // yields a literal percent sign.
            return String.format(template, TextUtils.htmlEncode(source));
        }

        static class CreativeTypeResolver {

            private static final Collection<String> imageMimeTypes =
                    Arrays.asList("image/jpeg", "image/png", "image/bmp", "image/gif");

            @Nullable
            final String mimeType;

            CreativeTypeResolver(@Nullable String mimeType) {
                this.mimeType = mimeType;
            }

            /**
             * Matching is exact and case-sensitive, so image/PNG or image/svg+xml resolve to null,
             * and build() then drops the resource.
             */
            CreativeType toCreativeType() {
                if (TextUtils.isEmpty(mimeType)) {
                    return null;
                }

                if ("application/x-javascript".equals(mimeType)) {
                    return JAVASCRIPT;
                }

                if (imageMimeTypes.contains(mimeType)) {
                    return IMAGE;
                }

                return null;
            }
        }
    }
}
