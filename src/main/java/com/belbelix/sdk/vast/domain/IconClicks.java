/*
 * Models an IconClicks element as a click-through URI plus a read-only list of click trackers.
 * IconClicksBuilder fills these from the parser, from an existing instance or through addTracking.
 * Its build makes the value only when a click-through is present, and uses an empty tracker list
 * when none were added.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Icon clicks tag in vast document
 */
class IconClicks {

	/**
	 * URI to load in response to tapping the icon
	 */
	@NonNull
	final String clickThrough;
	/**
	 * URIs to hit in response to tapping the icon
	 */
	@NonNull
	final List<ClickTracking> clickTrackings;

	IconClicks(@NonNull String onClickUrl, @NonNull List<ClickTracking> clickTrackings) {
		this.clickThrough = onClickUrl;
		// The list is wrapped in an unmodifiable view, so callers cannot change it through this
		// object.
		this.clickTrackings = Collections.unmodifiableList(clickTrackings);
	}

	@NonNull
	IconClicksBuilder toBuilder() {
		return new IconClicksBuilder(this);
	}

	static class IconClicksBuilder {

		@Nullable
		private String clickThrough;
		@Nullable
		private ClickTrackingList.ClickTrackingListBuilder clickTrackings;

		IconClicksBuilder() {

		}

		IconClicksBuilder(@NonNull IconClicks iconClicks) {
			clickThrough = iconClicks.clickThrough;
			clickTrackings = new ClickTrackingList.ClickTrackingListBuilder(iconClicks.clickTrackings);
		}

		IconClicksBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
			parser.require(XmlPullParser.START_TAG, null, "IconClicks");
			// The loop ends at the first END_TAG event, so each branch has to consume its child
			// element up to its own end tag; text and other events are passed over.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				final String name = parser.getName();
				// Element names are matched without regard to case.
				if ("IconClickThrough".equalsIgnoreCase(name)) {
					clickThrough = XmlParsers.readElementText(parser, name);
				} else if ("IconClickTracking".equalsIgnoreCase(name)) {
					addTracking(new ClickTracking.ClickTrackingBuilder(parser, name));
				} else {
					// unknown element, skip it
					XmlParsers.skipElement(parser);
				}
			}
		}

		@NonNull
		IconClicksBuilder addTracking(@NonNull ClickTracking.ClickTrackingBuilder builder) {
			// The list builder is created from an empty list the first time a tracker is added.
			if (clickTrackings == null) {
				clickTrackings = new ClickTrackingList.ClickTrackingListBuilder(Collections.<ClickTracking>emptyList());
			}
			clickTrackings.addTracking(builder);
			return this;
		}

		@Nullable
		IconClicks build() {
			// Without a click-through URI there is no IconClicks, even if trackers were collected.
			if (clickThrough == null) {
				return null;
			}

			if (clickTrackings == null) {
				clickTrackings = new ClickTrackingList.ClickTrackingListBuilder(Collections.<ClickTracking>emptyList());
			}

			return new IconClicks(clickThrough, clickTrackings.build());
		}
	}
}
