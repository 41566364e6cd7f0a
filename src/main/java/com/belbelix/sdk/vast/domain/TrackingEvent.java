/*
 * A single playback tracking event that Android can pass between components as a Parcelable: an
 * integer event code, a URL, an optional offset, and sent and ready flags. fromData converts a
 * TrackingEventData by mapping its event type to a code and rejects types without one. isPending
 * and isOffsetReached let a caller decide when the event is due.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class TrackingEvent implements Parcelable {

    public final int eventCode;
    @NonNull
    public final String url;
    @Nullable
    public final SkipOffset offset;

    /**
     * Final, so only the public ready flag can change pending state; fromData always starts with
     * sent false.
     */
    private final boolean sent;
    public boolean ready;

    TrackingEvent(int eventCode, @NonNull String url, @Nullable SkipOffset offset, boolean sent) {
        this.eventCode = eventCode;
        this.url = url;
        this.offset = offset;
        this.sent = sent;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side requires
     * changing the other.
     */
    private TrackingEvent(@NonNull Parcel in) {
        eventCode = in.readInt();
        url = in.readString();
        offset = in.readParcelable(SkipOffset.class.getClassLoader());
        sent = in.readByte() != 0;
        ready = in.readByte() != 0;
    }

    @NonNull
    public static final Creator<TrackingEvent> CREATOR = new TrackingEventCreator();

    /**
     * The twelve listed types map to codes 7 through 18; any other value yields -1, which fromData
     * treats as unsupported.
     */
    private static int codeOf(@NonNull TrackingEventType type) {
        switch (type) {
            case CREATIVE_VIEW:
                return 7;
            case START:
                return 8;
            case FIRST_QUARTILE:
                return 9;
            case MID_POINT:
                return 10;
            case THIRD_QUARTILE:
                return 11;
            case COMPLETE:
                return 12;
            case PAUSE:
                return 13;
            case RESUME:
                return 14;
            case CLOSE:
                return 15;
            case CLOSE_LINEAR:
                return 16;
            case PROGRESS:
                return 17;
            case SKIP:
                return 18;
            default:
                return -1;
        }
    }

    /**
     * For example a START source yields code 8 with its url and offset copied and sent false; a
     * type mapped to -1 gives null.
     */
    @Nullable
    public static TrackingEvent fromData(@NonNull TrackingEventData source) {
        final int code = codeOf(source.event);
        if (code == -1) {
            return null;
        }
        return new TrackingEvent(code, source.url, source.offset, false);
    }

    /**
     * Pending means marked ready and not yet sent; ready true with sent false gives true, any
     * other mix gives false.
     */
    public boolean isPending() {
        return !sent && ready;
    }

    /**
     * No offset means the event is due at once; otherwise SkipOffset decides from elapsed time and
     * duration, both in milliseconds.
     */
    public boolean isOffsetReached(long elapsedTimeMillis, long durationMillis) {
        //noinspection SimplifiableIfStatement
        if (offset == null) {
            return true;
        }
        return offset.isReached(elapsedTimeMillis, durationMillis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(eventCode);
        dest.writeString(url);
        dest.writeParcelable(offset, flags);
        // Booleans are written as single bytes, 1 or 0, matching the != 0 reads in the parcel
        // constructor.
        dest.writeByte((byte) (sent ? 1 : 0));
        dest.writeByte((byte) (ready ? 1 : 0));
    }

    /**
     * createFromParcel and newArray delegate to readEvent and createArray.
     */
    private static class TrackingEventCreator implements Creator<TrackingEvent> {

        @NonNull
        public TrackingEvent readEvent(@NonNull Parcel in) {
            return new TrackingEvent(in);
        }

        @NonNull
        public TrackingEvent[] createArray(int size) {
            return new TrackingEvent[size];
        }

        @Override
        @NonNull
        public TrackingEvent createFromParcel(@NonNull Parcel in) {
            return readEvent(in);
        }

        @Override
        @NonNull
        public TrackingEvent[] newArray(int size) {
            return createArray(size);
        }
    }
}
