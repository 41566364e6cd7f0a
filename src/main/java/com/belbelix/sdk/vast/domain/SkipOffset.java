/*
 * Decides when an ad may be skipped, from a VAST offset given either as a time (hh:mm:ss with an
 * optional .mmm) or as a percentage of the video. SkipOffsetBuilder parses the text into a
 * TimeOffset or PercentOffset condition. SkipOffset wraps that condition and checks its inputs
 * before asking it whether the offset is reached. The condition is Parcelable, so a SkipOffset is
 * written to a Parcel and read back through the condition's own CREATOR.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * SkipOffset object
 */
class SkipOffset implements Parcelable {

	@NonNull
	public static final Creator<SkipOffset> CREATOR = new OffsetCreator();

	@NonNull
	private final OffsetCondition offset;

	private SkipOffset(@NonNull Parcel source) {
		// Reads the nested condition with its class loader so that the TimeOffset or PercentOffset
		// creator can be found; this must mirror writeParcelable in writeToParcel.
		offset = source.readParcelable(OffsetCondition.class.getClassLoader());
	}

	@VisibleForTesting
	SkipOffset(@NonNull OffsetCondition offsetCondition) {
		offset = offsetCondition;
	}

	@NonNull
	SkipOffsetBuilder toBuilder() {
		return new SkipOffsetBuilder(this);
	}

	boolean isReached(@IntRange(from = 1) long duration, @IntRange(from = 0) final long current) {
		// Rejects a negative position or a non-positive duration before delegating, which also
		// keeps PercentOffset from dividing by zero.
		return current >= 0 && duration > 0 && offset.isReached(duration, current);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(offset, flags);
	}

	interface OffsetCondition extends Parcelable {
		boolean isReached(@IntRange(from = 1) long duration, @IntRange(from = 0) final long current);
	}

	private static class OffsetCreator implements Creator {

		public SkipOffset readOffset(Parcel source) {
			return new SkipOffset(source);
		}

		public SkipOffset[] newOffsetArray(int size) {
			return new SkipOffset[size];
		}

		@Override
		@NonNull
		public Object createFromParcel(@NonNull Parcel source) {
			return readOffset(source);
		}

		@Override
		@NonNull
		public Object[] newArray(int size) {
			return newOffsetArray(size);
		}
	}

	private static class TimeOffset implements Parcelable, OffsetCondition {

		public static final Creator<TimeOffset> CREATOR = new TimeOffsetCreator();

		private final int millis;

		private TimeOffset(int offset) {
			this.millis = offset;
		}

		TimeOffset(@NonNull Parcel source) {
			millis = source.readInt();
		}

		@Override
		public boolean isReached(@IntRange(from = 1) long duration, @IntRange(from = 0) final long current) {
			// The test is strictly greater: with an offset of 5000 ms, position 5000 is not
			// reached and 5001 is. Duration is ignored.
			return current > millis;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(@NonNull Parcel dest, int flags) {
			dest.writeInt(millis);
		}

		private static class TimeOffsetCreator implements Creator {

			@NonNull
			public TimeOffset readTimeOffset(@NonNull Parcel source) {
				return new TimeOffset(source);
			}

			@NonNull
			public TimeOffset[] newTimeOffsetArray(int size) {
				return new TimeOffset[size];
			}

			@Override
			@NonNull
			public Object createFromParcel(@NonNull Parcel source) {
				return readTimeOffset(source);
			}

			@Override
			@NonNull
			public Object[] newArray(int size) {
				return newTimeOffsetArray(size);
			}
		}
	}

	private static class PercentOffset implements Parcelable, OffsetCondition {

		@NonNull
		public static final Creator<PercentOffset> CREATOR = new PercentOffsetCreator();

		private final float percent;

		private PercentOffset(float offset) {
			percent = offset;
		}

		PercentOffset(@NonNull Parcel source) {
			percent = source.readFloat();
		}

		@Override
		public boolean isReached(@IntRange(from = 1) long duration, @IntRange(from = 0) final long current) {
			// Example: a duration of 20000 ms and a position of 5000 give 25.0, which meets a 25%
			// offset.
			return (current * 100.0F / duration) >= percent;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(@NonNull Parcel dest, int flags) {
			dest.writeFloat(percent);
		}

		private static class PercentOffsetCreator implements Creator {

			@NonNull
			public PercentOffset readPercentOffset(@NonNull Parcel source) {
				return new PercentOffset(source);
			}

			@NonNull
			public PercentOffset[] newPercentOffsetArray(int size) {
				return new PercentOffset[size];
			}

			@NonNull
			@Override
			public Object createFromParcel(@NonNull Parcel source) {
				return readPercentOffset(source);
			}

			@Override
			@NonNull
			public Object[] newArray(int size) {
				return newPercentOffsetArray(size);
			}
		}
	}

	static class SkipOffsetBuilder {

		@NonNull
		private static final Pattern PERCENT_PATTERN = Pattern.compile("((\\d{1,2})|(100))%");
		@NonNull
		private static final Pattern TIME_PATTERN = Pattern.compile("\\d{2}:\\d{2}:\\d{2}(\\.\\d{3})?");

		@Nullable
		private OffsetCondition offset;

		public SkipOffsetBuilder(@NonNull SkipOffset skipOffset) {
			offset = skipOffset.offset;
		}

		SkipOffsetBuilder(@Nullable String offset) {
			if (!TextUtils.isEmpty(offset)) {
				// The time form is tried first; empty or null text, or text matching neither
				// pattern, leaves offset null, so build returns null.
				if (TIME_PATTERN.matcher(offset).matches()) {
					this.offset = parseTime(offset);
				} else if (PERCENT_PATTERN.matcher(offset).matches()) {
					final float percent = Float.parseFloat(offset.replace("%", ""));
					this.offset = new PercentOffset(percent);
				}
			}
		}

		@Nullable
		private static TimeOffset parseTime(@NonNull String offset) {
			final String[] hms = offset.split(":");
			if (hms.length == 3) {
				// Example: "00:01:05.250" gives 0 + 60000 + 5250 = 65250 ms; two-digit fields keep
				// the int total within range.
				final int millis = (Integer.parseInt(hms[0]) * 60 * 60 * 1000) +
						(Integer.parseInt(hms[1]) * 60 * 1000) +
						((int) (Float.parseFloat(hms[2]) * 1000));

				return new TimeOffset(millis);
			}
			return null;
		}

		@Nullable
		SkipOffset build() {
			if (offset == null) {
				return null;
			}
			return new SkipOffset(offset);
		}
	}
}
