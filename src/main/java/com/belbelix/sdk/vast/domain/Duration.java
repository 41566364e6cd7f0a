/*
 * Holds a VAST duration in milliseconds, parsed from the element text in hh:mm:ss form by
 * DurationBuilder; build yields null when no value was parsed.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Duration tag in vast document
 */

public class Duration {

	final long millis;

	private Duration(long millis) {
		this.millis = millis;
	}

	static class DurationBuilder {

		@Nullable
		private Long millis;

		@VisibleForTesting
		public DurationBuilder() {

		}

		public DurationBuilder(@NonNull Duration duration) {
			millis = duration.millis;
		}

		/**
		 * The parser must sit on the Duration start tag, and reading the text must leave it on the
		 * matching end tag, or require throws.
		 */
		DurationBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
			parser.require(XmlPullParser.START_TAG, null, "Duration");
			millis = parse(XmlParsers.readText(parser));
			parser.require(XmlPullParser.END_TAG, null, "Duration");
		}

		@Nullable
		Duration build() {
			if (millis == null) {
				return null;
			}
			return new Duration(millis);
		}

		@VisibleForTesting
		Long parse(@Nullable String duration) {
			if (TextUtils.isEmpty(duration)) {
				return null;
			}
			// Example: "01:02:03.5" gives 3600000 + 120000 + 3500 = 3723500 ms; fewer than three
			// parts yields null, extra parts are ignored, and non-numeric parts throw
			// NumberFormatException.
			final String[] hms = duration.split(":");
			if (hms.length < 3) {
				return null;
			}
			return (Long.parseLong(hms[0]) * 60 * 60 * 1000) +
					(Long.parseLong(hms[1]) * 60 * 1000) +
					(long) (Float.parseFloat(hms[2]) * 1000);
		}
	}
}
