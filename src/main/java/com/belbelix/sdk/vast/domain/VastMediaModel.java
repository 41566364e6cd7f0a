/*
 * Describes the media file chosen for playback in Parcelable form: its URL, click-through URL,
 * cache status, expected duration and apiFramework. It is created from a MediaFile, through
 * Builder, or from a Parcel. The Parcel path goes through Builder.build(), so an empty media URL
 * yields null instead of a model. newBuilder copies every field into a Builder so callers can
 * change, for example, the cache status and build a new model.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.belbelix.sdk.vast.util.ParcelUtils;

public class VastMediaModel implements Parcelable {

    @NonNull
    public final String mediaUrl;

    @Nullable
    public final String videoClickThroughUrl;

    @NonNull
    public final CacheStatus cacheStatus;

    @NonNull
    public final long expectedDurationMillis;

    /**
     * The media file's apiFramework, such as VPAID; null for a plain video.
     */
    @Nullable
    public final String apiFramework;

    VastMediaModel(@NonNull MediaFile mediaFile, @NonNull CacheStatus cacheStatus) {
        // The media URL comes from the file's url field, the click-through URL from getUrl(), and
        // the duration from source.millis.
        this(
                mediaFile.url,
                mediaFile.getUrl(),
                cacheStatus,
                mediaFile.source.millis,
                mediaFile.apiFramework);
    }

    @VisibleForTesting
    VastMediaModel(@NonNull String mediaUrl,
                   @Nullable String videoClickThroughUrl,
                   @NonNull CacheStatus cacheStatus,
                   long expectedDurationMillis,
                   @Nullable String apiFramework) {

        this.mediaUrl = mediaUrl;
        this.videoClickThroughUrl = videoClickThroughUrl;
        this.cacheStatus = cacheStatus;
        this.expectedDurationMillis = expectedDurationMillis;
        this.apiFramework = apiFramework;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True for any status other than STREAMING and LOADED; for example, a model created with
     * IS_LOADING returns true.
     */
    public boolean isVastEventSubscriberRequired() {
        return !(this.cacheStatus.status == CacheStatus.Status.STREAMING ||
                this.cacheStatus.status == CacheStatus.Status.LOADED);
    }

    public VastMediaModel.Builder newBuilder() {
        return new VastMediaModel.Builder(this);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.mediaUrl);
        ParcelUtils.writeNullableString(dest, this.videoClickThroughUrl);
        ParcelUtils.writeParcelable(dest, flags, this.cacheStatus);
        dest.writeLong(this.expectedDurationMillis);
        ParcelUtils.writeNullableString(dest, this.apiFramework);
    }

    @NonNull
    public static final Creator<VastMediaModel> CREATOR = new MediaModelCreator();

    private static class MediaModelCreator implements Creator<VastMediaModel> {

        public VastMediaModel create(Parcel in) {
            // Reading goes through build(), so this returns null when the parcelled URL is empty.
            return new VastMediaModel.Builder(in).build();
        }

        public VastMediaModel[] createArray(int size) {
            return new VastMediaModel[size];
        }


        @Override
        public VastMediaModel createFromParcel(Parcel p) {
            return create(p);
        }

        @Override
        public VastMediaModel[] newArray(int size) {
            return createArray(size);
        }
    }

    /**
     * Fields stay null until set, and build() decides whether they form a usable model.
     */
    public static class Builder {

        @Nullable
        private String mediaUrl;

        @Nullable
        private String videoClickThroughUrl;

        @Nullable
        private CacheStatus cacheStatus;

        @Nullable
        private Long expectedDurationMillis;

        @Nullable
        private String apiFramework;

        Builder() {
        }

        private Builder(@NonNull Parcel in) {
            this.mediaUrl = in.readString();
            this.videoClickThroughUrl = ParcelUtils.readNullableString(in);
            this.cacheStatus = ParcelUtils.readParcelable(in, CacheStatus.CREATOR);
            // readLong always yields a value, so after reading from a Parcel only an empty URL
            // makes build() return null.
            this.expectedDurationMillis = in.readLong();
            this.apiFramework = ParcelUtils.readNullableString(in);
        }

        Builder(@NonNull VastMediaModel vastMediaModel) {
            this.mediaUrl = vastMediaModel.mediaUrl;
            this.videoClickThroughUrl = vastMediaModel.videoClickThroughUrl;
            this.cacheStatus = vastMediaModel.cacheStatus;
            this.expectedDurationMillis = vastMediaModel.expectedDurationMillis;
            this.apiFramework = vastMediaModel.apiFramework;
        }

        /**
         * Returns null when the URL is null or empty or no duration was set; for example, new
         * Builder().setMediaUrl(url) without setDuration builds null. A missing cache status
         * defaults to STREAMING.
         */
        @Nullable
        public VastMediaModel build() {
            if (TextUtils.isEmpty(this.mediaUrl) || this.expectedDurationMillis == null) {
                return null;
            }

            if (this.cacheStatus == null) {
                // The default is stored in the builder, so later builds reuse the same CacheStatus
                // object.
                this.cacheStatus = new CacheStatus(CacheStatus.Status.STREAMING);
            }

            return new VastMediaModel(
                    this.mediaUrl,
                    this.videoClickThroughUrl,
                    this.cacheStatus,
                    this.expectedDurationMillis,
                    this.apiFramework);
        }

        @NonNull
        public VastMediaModel.Builder setCacheStatus(@NonNull CacheStatus cacheStatus) {
            this.cacheStatus = cacheStatus;
            return this;
        }

        @NonNull
        public VastMediaModel.Builder setDuration(@Nullable Long duration) {
            this.expectedDurationMillis = duration;
            return this;
        }

        @NonNull
        public VastMediaModel.Builder setMediaUrl(@NonNull String mediaUrl) {
            this.mediaUrl = mediaUrl;
            return this;
        }

        @NonNull
        public VastMediaModel.Builder setVideoClickThroughUrl(@NonNull String videoClickThroughUrl) {
            this.videoClickThroughUrl = videoClickThroughUrl;
            return this;
        }

    }
}
