package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.StreamUtils;
import com.belbelix.sdk.vast.util.VASTLog;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * VAST document Error definition
 */
class VastError {

	/**
	 * URL text of an Error element; fire() hits it with an error code filled in.
	 */
	@NonNull
	final String url;

	VastError(@NonNull String errorUrl) {
		this.url = errorUrl;
	}

	@NonNull
	VastError.ErrorBuilder toBuilder() {
		return new VastError.ErrorBuilder(this);
	}

	/**
	 * Fires this Error tracker on a background thread
	 *
	 * @param errorCode the error code number to be replaced into {@link VastError}'s {@link #url} and be tracked
	 */
	void fire(
			final int errorCode) {
		// Each call starts a new thread. Nothing waits for it, and the result is never reported to
		// the caller.
		final Thread fireThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String errorUrl = TrackingUrlBuilder
							.create(url)
							.setErrorCode(errorCode)
							.resolve();

					// Only opening the stream matters. The body is never read, and the stream is
					// closed at once.
					final InputStream stream = StreamUtils.openStream(errorUrl);
					// openStream may give null; then there is nothing to close.
					if (stream != null) {
						try {
							// A failure to close is ignored and does not count as a failed hit.
							stream.close();
						} catch (IOException ignore) {
						}
					}
				} catch (IOException ioe) {
					// Failures are only logged.
					VASTLog.d("Failed to hit tracking endpoint <" + url + ">");
				}
			}
		});
		fireThread.start();
	}

	/**
	 * Rebuilds a VastError from a parsed <Error> element or from an existing one.
	 */
	static class ErrorBuilder {

		@Nullable
		private final String url;

		/**
		 * Copies the URL so an existing error can go through build() again.
		 */
		private ErrorBuilder(@NonNull VastError error) {
			url = error.url;
		}

		/**
		 * Expects the parser on the Error start tag and leaves it on the matching end tag.
		 */
		ErrorBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
			parser.require(XmlPullParser.START_TAG, null, "Error");
			// A null result here makes build() return null.
			url = XmlParsers.readText(parser);
			parser.require(XmlPullParser.END_TAG, null, "Error");
		}

		@Nullable
		VastError build() {
			// Without text there is no VastError.
			if (url == null) {
				return null;
			}
			return new VastError(url);
		}
	}
}
