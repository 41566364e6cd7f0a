/*
 * Builds CustomClick tracking entries either from a parsed CustomClick element or by copying an
 * existing one; the builder passes the element name to TrackingBuilder and makes new instances
 * through create.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class CustomClick extends Tracking {

	/**
	 * Private, so instances come only from CustomClickBuilder.create.
	 */
	private CustomClick(@NonNull String url, @Nullable String id) {
		super(url, id);
	}

	@NonNull
	CustomClickBuilder toBuilder() {
		return new CustomClickBuilder(this);
	}

	static class CustomClickBuilder extends TrackingBuilder {

		CustomClickBuilder(@NonNull CustomClick customClick) {
			super(customClick);
		}

		CustomClickBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
			super(parser, "CustomClick");
		}

		@Override
		@Nullable
		protected CustomClick create(@NonNull String url, @Nullable String id) {
			return new CustomClick(url, id);
		}
	}
}
