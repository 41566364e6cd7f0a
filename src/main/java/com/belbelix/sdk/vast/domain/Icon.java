/*
 * Holds one icon parsed from a VAST Icon element. Builder(XmlPullParser) reads the size, offset
 * and duration attributes, then collects resource, click and view-tracking children and skips any
 * others. Builder.build rejects an icon without a positive size or a resource by returning null.
 * toBuilder turns an Icon back into a Builder, and Picker lets callers choose one icon from
 * several.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Icon {
  /**
   * Positive in every Icon produced by Builder.build, which rejects missing or non-positive
   * values.
   */
  final int width;
  final int height;
  @Nullable
  final Integer offset;
  @Nullable
  final Integer duration;
  @NonNull
  final CompanionHtml resources;
  @Nullable
  final IconClicks clicks;
  @NonNull
  final List<String> viewTrackings;

  @VisibleForTesting
  Icon(int width, int height, @Nullable Integer offset, @Nullable Integer duration, @NonNull CompanionHtml resources,
       @Nullable IconClicks clicks, @NonNull List<String> viewTrackings) {
    this.width = width;
    this.height = height;
    this.offset = offset;
    this.duration = duration;
    this.resources = resources;
    this.clicks = clicks;
    // Wrapped read-only. The Builder passes its own list here, and the copy path copies this one
    // before it can add to it.
    this.viewTrackings = Collections.unmodifiableList(viewTrackings);
  }

  @NonNull
  Builder toBuilder() {
    return new Builder(this);
  }

  @NonNull
  String getResourceUrl() {
    return resources.content;
  }

  public interface Picker {
    /**
     * Pick icon resource from list
     *
     * @param items list of candidates
     * @return picked one or null if not found
     */
    @Nullable
    Icon pick(@NonNull Collection<Icon> items);
  }

  static class Builder {
    @Nullable
    private final Integer width;
    @Nullable
    private final Integer height;
    @Nullable
    private final Integer offset;
    @Nullable
    private final Integer duration;
    @Nullable
    private CompanionHtml.CompanionHtmlBuilder resources;
    @Nullable
    private IconClicks.IconClicksBuilder clicks;
    @Nullable
    private List<String> viewTrackings;

    /**
     * Private, yet reachable from toBuilder in the enclosing class. viewTrackings is copied into a
     * new ArrayList because the Icon holds a read-only view whose add would throw.
     */
    private Builder(@NonNull Icon reference) {
      this.width = reference.width;
      this.height = reference.height;
      this.offset = reference.offset;
      this.duration = reference.duration;
      this.resources = reference.resources.newBuilder();
      this.clicks = reference.clicks == null ? null : reference.clicks.toBuilder();
      this.viewTrackings = new ArrayList<>(reference.viewTrackings);
    }

    Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "Icon");

      this.width = XmlParsers.parseIntAttribute(parser, "width");
      this.height = XmlParsers.parseIntAttribute(parser, "height");
      // Offset and duration go through parseOffsetAttribute, unlike the plain integer sizes, and
      // build leaves them unchecked.
      this.offset = XmlParsers.parseOffsetAttribute(parser, "offset");
      this.duration = XmlParsers.parseOffsetAttribute(parser, "duration");

      // As in the Companion parser, each branch must consume its child through its end tag, so the
      // loop stops at the Icon's own END_TAG.
      while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }

        final String name = parser.getName();
        if ("StaticResource".equalsIgnoreCase(name)) {
          if (resources == null) {
            resources = new CompanionHtml.CompanionHtmlBuilder();
          }
          resources.setResource(new StaticResource.StaticResourceBuilder(parser));
        } else if ("IFrameResource".equalsIgnoreCase(name)) {
          if (resources == null) {
            resources = new CompanionHtml.CompanionHtmlBuilder();
          }
          resources.setUrl(XmlParsers.readElementText(parser, name));
        } else if ("HTMLResource".equalsIgnoreCase(name)) {
          if (resources == null) {
            resources = new CompanionHtml.CompanionHtmlBuilder();
          }
          resources.setClickUrl(XmlParsers.readElementText(parser, name));
        } else if ("IconClicks".equalsIgnoreCase(name)) {
          // A repeated IconClicks replaces the earlier one, while IconViewTracking texts
          // accumulate in document order.
          clicks = new IconClicks.IconClicksBuilder(parser);
        } else if ("IconViewTracking".equalsIgnoreCase(name)) {
          if (viewTrackings == null) {
            viewTrackings = new ArrayList<>();
          }
          viewTrackings.add(XmlParsers.readElementText(parser, name));
        } else {
          XmlParsers.skipElement(parser);
        }
      }
    }

    @Nullable
    Icon build() {

      // For example, height="-1" or no width attribute makes build return null, and the icon is
      // dropped.
      if (width == null || width <= 0) {
        return null;
      }

      if (height == null || height <= 0) {
        return null;
      }

      // An Icon without any IconViewTracking gets an empty list, so the constructor never receives
      // null here.
      if (viewTrackings == null) {
        viewTrackings = Collections.emptyList();
      }

      // A missing resource rejects the icon in the same way as a bad size.
      final CompanionHtml resources = this.resources == null ? null : this.resources.build();
      if (resources == null) {
        return null;
      }

      // IconClicks is optional, so the Icon receives null when no IconClicks element was parsed.
      return new Icon(width, height, offset, duration, resources,
          clicks != null ? clicks.build() : null,
          viewTrackings);
    }
  }
}
