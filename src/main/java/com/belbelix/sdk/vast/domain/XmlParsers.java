package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helper methods for parsing XML files
 */
final class XmlParsers {

    /**
     * Namespace processing is turned off, so element names are matched as written, including any
     * prefix. nextTag moves the parser onto the root start tag.
     */
    @NonNull
    static XmlPullParser createParser(@NonNull final InputStream inputStream)
            throws XmlPullParserException, IOException {

        final XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(inputStream, null);
        parser.nextTag();
        return parser;
    }

    /**
     * Skip current XML element
     */
    static void skipElement(@NonNull final XmlPullParser parser)
            throws XmlPullParserException, IOException {

        // Must start on a START_TAG; the depth counter below assumes that one open tag is already
        // counted.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        // Counts nesting depth. For example, <a><b/></a> goes 1→2→1→0 and stops on </a>, leaving
        // the parser on the element's end tag.
        int counter = 1;
        while (counter != 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    counter++;
                    break;
                case XmlPullParser.END_TAG:
                    counter--;
                    break;
                default:
                    break;
            }
        }
    }


    @Nullable
    static Integer parseIntAttribute(@NonNull final XmlPullParser parser,
                                     @NonNull final String attribute) {

        try {
            // A missing attribute or non-numeric text both yield null instead of an exception.
            return Integer.parseInt(parser.getAttributeValue(null, attribute));
        } catch (Exception ignored) {
        }
        return null;
    }


    /**
     * Parses time string of type HH:MM:SS[.mmm]
     *
     * @param parser {@link XmlPullParser}
     * @param name   Offset attribute name
     * @return Offset in milliseconds or {@code null} on error
     */
    @Nullable
    static Integer parseOffsetAttribute(@NonNull final XmlPullParser parser,
                                        @NonNull final String name) {

        final String value = parser.getAttributeValue(null, name);
        if (value == null) {
            return null;
        }

        // A value with more or fewer than three colon-separated parts gives null. For example,
        // "00:01:30.5" becomes 0 + 60000 + 30500 = 90500 ms.
        final String[] parts = value.split(":");
        if (parts.length != 3) {
            return null;
        }

        try {
            return 60 * 60 * 1000 * Integer.parseInt(parts[0]) +
                    60 * 1000 * Integer.parseInt(parts[1]) +
                    (int) (1000f * Float.parseFloat(parts[2]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Nullable
    static Boolean parseBooleanAttribute(@NonNull final XmlPullParser parser,
                                         @NonNull final String attribute) {

        try {
            // Boolean.parseBoolean does not throw. A missing attribute or any text other than
            // "true" (in any case) gives false, not null.
            return Boolean.parseBoolean(parser.getAttributeValue(null, attribute));
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Reads the text of an element's first child.
     *
     * @return Trimmed text content of first child
     */
    @Nullable
    static String readText(@NonNull final XmlPullParser parser)
            throws IOException, XmlPullParserException {

        String result = null;
        // Only text that comes directly after the start tag is read. An element that is empty or
        // holds a child element yields null, and in that case the parser is not advanced to the
        // end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            if (result != null) {
                result = result.trim();
            }
            // Moves the parser from the text onto the closing tag, so callers can require END_TAG.
            parser.nextTag();
        }
        return result;
    }

    /**
     * Reads an XML element and its text represented as element/text()
     *
     * @param parser      A pull parser positioned at the opening tag
     * @param elementName Name of element
     * @return Trimmed text content of first child
     */
    @Nullable
    static String readElementText(@NonNull final XmlPullParser parser,
                                  @NonNull final String elementName)
            throws IOException, XmlPullParserException {

        // Fails with an exception unless the element has only text content, because the closing
        // tag must follow the text directly.
        parser.require(XmlPullParser.START_TAG, null, elementName);
        String text = XmlParsers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, elementName);
        return text;
    }
}
