/*
 * Holds everything a player needs for one VAST ad in Parcelable form: an optional media model, an
 * ordered list of tracking events, and an optional companion and icon. Processor.prepare builds it
 * from a parsed Vast. It picks a media file, reports 403 when none is found, and collects tracking
 * events from the inline ad and creative. It then picks an icon and a companion and appends their
 * tracking URLs. Builder copies an existing model and lets callers edit its media model through a
 * Setter callback.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.belbelix.sdk.vast.util.ParcelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public class VastModel implements Parcelable {

    @Nullable
    public final VastMediaModel mediaModel;

    @NonNull
    public final List<TrackingEvent> trackings;

    @Nullable
    public final VastCompanionAdModel companionAdModel;

    @Nullable
    public final VastIconModel iconModel;

    /**
     * Reads in the same order writeToParcel writes: media model, tracking list, companion, icon.
     * Each optional part goes through the nullable ParcelUtils helpers.
     */
    private VastModel(@NonNull Parcel in) {
        this.mediaModel = ParcelUtils.readParcelable(in, VastMediaModel.CREATOR);
        this.trackings = Collections.unmodifiableList(in.createTypedArrayList(TrackingEvent.CREATOR));
        this.companionAdModel = ParcelUtils.readParcelable(in, VastCompanionAdModel.CREATOR);
        this.iconModel = ParcelUtils.readParcelable(in, VastIconModel.CREATOR);
    }

    @VisibleForTesting
    VastModel(@Nullable VastMediaModel mediaModel,
              @NonNull List<TrackingEvent> trackingEvents,
              @Nullable VastCompanionAdModel companionAdModel,
              @Nullable VastIconModel iconModel) {
        this.mediaModel = mediaModel;
        this.trackings = Collections.unmodifiableList(trackingEvents);
        this.companionAdModel = companionAdModel;
        this.iconModel = iconModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean hasCompanionAd() {
        return this.companionAdModel != null;
    }

    public boolean hasVideo() {
        return this.mediaModel != null;
    }

    @NonNull
    public VastModel.Builder newBuilder() {
        return new VastModel.Builder(this);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelUtils.writeParcelable(dest, flags, this.mediaModel);
        dest.writeTypedList(this.trackings);
        ParcelUtils.writeParcelable(dest, flags, this.companionAdModel);
        ParcelUtils.writeParcelable(dest, flags, this.iconModel);
    }

    @NonNull
    public static final Creator<VastModel> CREATOR = new ModelCreator();

    private static class ModelCreator implements Creator<VastModel> {

        @NonNull
        public VastModel create(@NonNull Parcel in) {
            return new VastModel(in);
        }

        @NonNull
        public VastModel[] createArray(int size) {
            return new VastModel[size];
        }


        @Override
        @NonNull
        public VastModel createFromParcel(@NonNull Parcel p) {
            return create(p);
        }

        @Override
        @NonNull
        public VastModel[] newArray(int size) {
            return createArray(size);
        }
    }

    /**
     * Static-only helper; the private constructor prevents instances.
     */
    @Keep
    public static final class Processor {

        private Processor() {
        }

        @Nullable
        public static VastModel prepare(@NonNull Vast vast,
                                        @Nullable MediaFiles.Picker mediaPicker,
                                        @Nullable Icon.Picker iconPicker,
                                        @Nullable Companion.Picker companionPicker) {
            // Only media files of valid ads are considered; with no picker, the first one is
            // taken.
            MediaFile mediaFile = vast.pickMediaFile(mediaPicker);
            if (mediaFile == null) {
                // 403: no media file that this player can play.
                vast.reportError(403);
            }
            VastMediaModel mediaModel = null;
            List<TrackingEvent> trackings = new ArrayList<>();

            if (mediaFile != null) {
                // A STREAMING delivery starts as STREAMING; any other delivery type starts as
                // IS_LOADING, which makes the media model require a VAST event subscriber.
                CacheStatus cacheStatus = mediaFile.delivery == MediaFile.DeliveryType.STREAMING ?
                        new CacheStatus(CacheStatus.Status.STREAMING) :
                        new CacheStatus(CacheStatus.Status.IS_LOADING);
                mediaModel = new VastMediaModel(mediaFile, cacheStatus);
                // The tracking list is built in a fixed order: error URL, impressions, click
                // trackings, then creative tracking events. The icon and companion URLs come after
                // these.
                if (mediaFile.creative != null) {
                    if (mediaFile.creative.inLineAd != null) {
                        if (mediaFile.creative.inLineAd.error != null) {
                            // Only this entry, for the inline ad's error URL, passes true as the
                            // last argument.
                            trackings.add(new TrackingEvent(
                                    1,
                                    mediaFile.creative.inLineAd.error.url,
                                    null, true));
                        }

                        // One event per impression URL, in document order.
                        for (Impression impression : mediaFile.creative.inLineAd.impressions) {
                            trackings.add(new TrackingEvent(
                                    2,
                                    impression.content,
                                    null, false));
                        }
                    }

                    if (mediaFile.creative.videoClicks != null) {
                        for (ClickTracking clickTracking : mediaFile.creative.videoClicks.clickTrackings) {
                            trackings.add(new TrackingEvent(
                                    3,
                                    clickTracking.content,
                                    null, false));
                        }
                    }

                    if (!mediaFile.creative.trackingEvents.isEmpty()) {
                        // Each creative tracking event is converted with TrackingEvent.fromData
                        // instead of a fixed type code.
                        for (TrackingEventData trackingEvent : mediaFile.creative.trackingEvents) {
                            trackings.add(TrackingEvent.fromData(trackingEvent));
                        }
                    }
                }
            }

            // An icon is only taken from the chosen media file, so there is none when no media
            // file was found.
            Icon icon = mediaFile == null ? null : mediaFile.pickIcon(iconPicker);
            VastIconModel iconModel = icon == null ? null : new VastIconModel(icon);

            // With a media file, the companion comes from that file's own companions; without one,
            // it comes from the companions of every valid ad in the document.
            Companion companion = mediaFile == null ? vast.pickCompanion(companionPicker) :
                    mediaFile.pickCompanion(companionPicker);
            VastCompanionAdModel companionAdModel = companion == null ? null : new VastCompanionAdModel(companion);

            // Icon view URLs are added before icon click URLs, after all of the media file's
            // events.
            if (iconModel != null) {
                for (String url : iconModel.viewTrackingUrls) {
                    trackings.add(new TrackingEvent(
                            4,
                            url,
                            null, false));
                }

                for (String url : iconModel.clickTrackingUrls) {
                    trackings.add(new TrackingEvent(
                            5,
                            url,
                            null, false));
                }
            }

            // Companion view URLs come before companion click URLs and after the icon's URLs.
            if (companionAdModel != null) {
                for (String url : companionAdModel.viewTrackingUrls) {
                    trackings.add(new TrackingEvent(
                            19,
                            url,
                            null, false));
                }

                for (String url : companionAdModel.clickTrackingUrls) {
                    trackings.add(new TrackingEvent(
                            6,
                            url,
                            null, false));
                }
            }

            String mediaFileUrl = mediaFile == null ? null : mediaFile.url;

            // For example, when no playable file exists and no companion is found, 403 has already
            // been reported and null is returned. A companion alone still yields a model whose
            // hasVideo() is false.
            if (TextUtils.isEmpty(mediaFileUrl) && companionAdModel == null) {
                return null;
            }

            return new VastModel(mediaModel, trackings, companionAdModel, iconModel);
        }
    }

    /**
     * Receives the current builder and returns the one to keep, which may be the same instance or
     * a new one.
     */
    public interface Setter<T> {

        T set(@NonNull T builder);

    }

    /**
     * Holds the parts of a VastModel; the media part is kept as a builder so it can be edited
     * before build().
     */
    public static class Builder {

        @Nullable
        private VastMediaModel.Builder mediaBuilder;

        @Nullable
        private List<TrackingEvent> trackings;

        @Nullable
        private VastIconModel iconModel;

        @Nullable
        private VastCompanionAdModel companionAdModel;

        public Builder() {
        }

        Builder(@NonNull VastModel vastModel) {
            if (vastModel.mediaModel != null) {
                this.mediaBuilder = vastModel.mediaModel.newBuilder();
            }
            // The model's unmodifiable list is shared, not copied, and build() wraps it again.
            this.trackings = vastModel.trackings;
            this.iconModel = vastModel.iconModel;
            this.companionAdModel = vastModel.companionAdModel;
        }

        @Nullable
        public VastModel build() {
            // A builder from the public no-arg constructor has no trackings, so build() returns
            // null for it.
            if (this.trackings == null) {
                return null;
            }

            return new VastModel(
                    this.mediaBuilder != null ? this.mediaBuilder.build() : null,
                    this.trackings,
                    this.companionAdModel,
                    this.iconModel);
        }

        @NonNull
        public VastModel.Builder setVastMediaModel(@NonNull Setter<VastMediaModel.Builder> setter) {
            // Created empty on first use, so the setter must supply at least a URL and a duration
            // for the model to keep a video.
            if (this.mediaBuilder == null) {
                this.mediaBuilder = new VastMediaModel.Builder();
            }

            this.mediaBuilder = setter.set(this.mediaBuilder);
            return this;
        }

    }
}
