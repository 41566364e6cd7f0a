/*
 * Accumulates Icon builders from an Icons element, from an existing icon list, or one at a time
 * through addIcon, and produces the icons whose builders succeed.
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

abstract class IconList {

    static class IconsBuilder {

        /**
         * Null until the first icon arrives; the list constructor and addIcon create it, the
         * no-argument constructor leaves it null.
         */
        @Nullable
        private List<Icon.Builder> icons;

        IconsBuilder() {
        }

        IconsBuilder(@NonNull List<Icon> iconList) {
            icons = new ArrayList<>(iconList.size());
            for (Icon icon : iconList) {
                icons.add(icon.toBuilder());
            }
        }

        /**
         * Only Icon children are kept, each parsed by its own Icon.Builder; other children are
         * skipped, and a later build with none gives an empty list.
         */
        IconsBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Icons");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("Icon".equalsIgnoreCase(parser.getName())) {
                    if (icons == null) {
                        icons = new ArrayList<>();
                    }
                    icons.add(new Icon.Builder(parser));
                } else {
                    XmlParsers.skipElement(parser);
                }
            }
        }

        @NonNull
        IconsBuilder addIcon(@NonNull Icon.Builder builder) {
            if (icons == null) {
                icons = new ArrayList<>();
            }
            icons.add(builder);
            return this;
        }

        /**
         * Never returns null: no builders gives the shared immutable empty list, otherwise a new
         * list holding only icons whose builder returned non-null.
         */
        @NonNull
        List<Icon> build() {
            if (icons == null || icons.isEmpty()) {
                return Collections.emptyList();
            }
            final List<Icon> result = new ArrayList<>(icons.size());
            for (Icon.Builder iconBuilder : icons) {
                final Icon icon = iconBuilder.build();
                if (icon != null) {
                    result.add(icon);
                }
            }
            return result;
        }

    }
}
