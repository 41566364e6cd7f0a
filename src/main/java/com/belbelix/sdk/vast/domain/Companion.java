/*
 * Holds one companion ad parsed from a VAST Companion element. Builder(XmlPullParser) reads the
 * attributes, then walks the child elements, matching tag names without regard to case and
 * skipping unknown ones. Builder.build checks the result and returns null for an unusable
 * companion. toBuilder goes the other way, turning a built Companion back into a Builder whose
 * resource and lists are wrapped again in their own builders. Picker is the hook through which
 * callers choose one companion from several candidates.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Companion {
  @Nullable
  final String id;
  /**
   * Positive in every instance produced by Builder.build, which rejects missing or non-positive
   * sizes.
   */
  final int width;
  final int height;
  /**
   * Optional sizes that build passes through without any check.
   */
  @Nullable
  final Integer assetWidth;
  @Nullable
  final Integer assetHeight;
  @Nullable
  final Integer expandedWidth;
  @Nullable
  final Integer expandedHeight;
  @Nullable
  final String apiFramework;
  @Nullable
  final String adSlotId;
  @NonNull
  final CompanionHtml resources;
  @Nullable
  final String altText;
  @Nullable
  final String clickThrough;
  @NonNull
  final List<ClickTracking> clickTrackings;
  @NonNull
  final List<TrackingEventData> trackingEvents;

  @VisibleForTesting
  Companion(@Nullable String id, int width, int height, @Nullable Integer assetWidth,
            @Nullable Integer assetHeight, @Nullable Integer expandedWidth,
            @Nullable Integer expandedHeight, @Nullable String apiFramework,
            @Nullable String adSlotId, @NonNull CompanionHtml resources, @Nullable String altText,
            @Nullable String clickThrough, @NonNull List<ClickTracking> clickTrackings,
            @NonNull List<TrackingEventData> trackingEvents) {
    this.id = id;
    this.width = width;
    this.height = height;
    this.assetWidth = assetWidth;
    this.assetHeight = assetHeight;
    this.expandedWidth = expandedWidth;
    this.expandedHeight = expandedHeight;
    this.apiFramework = apiFramework;
    this.adSlotId = adSlotId;
    this.resources = resources;
    this.altText = altText;
    this.clickThrough = clickThrough;
    this.clickTrackings = clickTrackings;
    this.trackingEvents = trackingEvents;
  }

  @NonNull
  Builder toBuilder() {
    return new Builder(this);
  }

  /**
   * Reads the content field of the CompanionHtml assembled in Builder.build.
   */
  @NonNull
  String getResourceUrl() {
    return resources.content;
  }

  public interface Picker {
    /**
     * Picks companion ad from list
     *
     * @param items list of candidates
     * @return picked one or null if not found
     */
    @Nullable
    Companion pick(@NonNull Collection<Companion> items);
  }

  static class Builder {
    @Nullable
    private final String id;
    @Nullable
    private final Integer width;
    @Nullable
    private final Integer height;
    @Nullable
    private final Integer assetWidth;
    @Nullable
    private final Integer assetHeight;
    @Nullable
    private final Integer expandedWidth;
    @Nullable
    private final Integer expandedHeight;
    @Nullable
    private final String apiFramework;
    @Nullable
    private final String adSlotId;
    @Nullable
    private CompanionHtml.CompanionHtmlBuilder resources;
    @Nullable
    private String altText;
    @Nullable
    private String clickThrough;
    @Nullable
    private ClickTrackingList.ClickTrackingListBuilder clickTrackings;
    @Nullable
    private TrackingEvents.TrackingEventsBuilder trackingEvents;

    /**
     * Copy path: scalar fields are taken as they are, while the resource and both lists are turned
     * back into builders so build can run on them again.
     */
    Builder(@NonNull Companion reference) {
      this.id = reference.id;
      this.width = reference.width;
      this.height = reference.height;
      this.assetWidth = reference.assetWidth;
      this.assetHeight = reference.assetHeight;
      this.expandedWidth = reference.expandedWidth;
      this.expandedHeight = reference.expandedHeight;
      this.apiFramework = reference.apiFramework;
      this.adSlotId = reference.adSlotId;
      this.resources = reference.resources.newBuilder();
      this.altText = reference.altText;
      this.clickThrough = reference.clickThrough;
      this.clickTrackings = new ClickTrackingList.ClickTrackingListBuilder(reference.clickTrackings);
      this.trackingEvents = new TrackingEvents.TrackingEventsBuilder(reference.trackingEvents);
    }

    Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
      // Throws XmlPullParserException unless the parser sits on a Companion start tag. The
      // attributes must be read here, before next() moves off that tag.
      parser.require(XmlPullParser.START_TAG, null, "Companion");

      this.id = parser.getAttributeValue(null, "id");
      this.width = XmlParsers.parseIntAttribute(parser, "width");
      this.height = XmlParsers.parseIntAttribute(parser, "height");
      this.assetWidth = XmlParsers.parseIntAttribute(parser, "assetWidth");
      this.assetHeight = XmlParsers.parseIntAttribute(parser, "assetHeight");
      this.expandedWidth = XmlParsers.parseIntAttribute(parser, "expandedWidth");
      this.expandedHeight = XmlParsers.parseIntAttribute(parser, "expandedHeight");
      this.apiFramework = parser.getAttributeValue(null, "apiFramework");
      this.adSlotId = parser.getAttributeValue(null, "adSlotID");

      // The loop ends at the first END_TAG it meets, so every branch must consume its child
      // through that child's end tag. The next END_TAG is then the Companion's own.
      while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }

        final String name = parser.getName();
        // All three resource kinds feed one CompanionHtmlBuilder, created on first use. Each
        // resource element found is applied to it in document order.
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
        } else if ("AltText".equalsIgnoreCase(name)) {
          altText = XmlParsers.readElementText(parser, name);
        } else if ("CompanionClickThrough".equalsIgnoreCase(name)) {
          clickThrough = XmlParsers.readElementText(parser, name);
        } else if ("CompanionClickTracking".equalsIgnoreCase(name)) {
          // CompanionClickTracking elements accumulate in one list builder, which starts empty on
          // first use.
          if (clickTrackings == null) {
            clickTrackings = new ClickTrackingList.ClickTrackingListBuilder(Collections.<ClickTracking>emptyList());
          }
          clickTrackings.addTracking(new ClickTracking.ClickTrackingBuilder(parser, name));
        } else if ("TrackingEvents".equalsIgnoreCase(name)) {
          // A second TrackingEvents element replaces the builder from the first instead of merging
          // into it.
          trackingEvents = new TrackingEvents.TrackingEventsBuilder(parser);
        } else {
          // Unknown children are skipped whole, which keeps the loop at the Companion's depth.
          XmlParsers.skipElement(parser);
        }
      }
    }

    @Nullable
    Companion build() {

      // A companion without a usable size is dropped. For example, width="0" or a missing height
      // makes build return null.
      if (width == null || width <= 0) {
        return null;
      }

      if (height == null || height <= 0) {
        return null;
      }

      // No resource element at all, or a resource builder whose build returns null, also rejects
      // the companion.
      final CompanionHtml resources = this.resources == null ? null : this.resources.build();
      if (resources == null) {
        return null;
      }

      // Absent tracking elements default to empty builders, so build always hands non-null lists
      // to the constructor.
      if (clickTrackings == null) {
        clickTrackings = new ClickTrackingList.ClickTrackingListBuilder(Collections.<ClickTracking>emptyList());
      }

      if (trackingEvents == null) {
        trackingEvents = new TrackingEvents.TrackingEventsBuilder();
      }

      return new Companion(id, width, height, assetWidth, assetHeight, expandedWidth, expandedHeight,
          apiFramework, adSlotId, resources, altText, clickThrough, clickTrackings.build(),
          trackingEvents.getTrackers());
    }
  }
}
