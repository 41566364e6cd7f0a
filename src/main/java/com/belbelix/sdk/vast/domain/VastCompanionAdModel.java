/*
 * Holds a companion ad in Parcelable form: its size, resource URL, click-through URL, and the
 * click and view tracking URLs taken from a Companion. The Parcel constructor must read fields in
 * the same order writeToParcel writes them: width, height, resource, nullable click-through, click
 * tracking list, view tracking list.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.ParcelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VastCompanionAdModel implements Parcelable {

    public final int width;

    public final int height;

    @NonNull
    public final String resource;

    @Nullable
    public final String clickThroughUrl;

    @NonNull
    final List<String> clickTrackingUrls;

    /**
     * This is a mutable ArrayList when built from a Companion and an unmodifiable list when read
     * from a Parcel.
     */
    @NonNull
    List<String> viewTrackingUrls;

    private VastCompanionAdModel(@NonNull Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.resource = in.readString();
        this.clickThroughUrl = ParcelUtils.readNullableString(in);

        this.clickTrackingUrls = Collections.unmodifiableList(in.createStringArrayList());
        this.viewTrackingUrls = Collections.unmodifiableList(in.createStringArrayList());
    }

    VastCompanionAdModel(@NonNull Companion companion) {
        this.width = companion.width;
        this.height = companion.height;

        this.viewTrackingUrls = new ArrayList<>();

        this.resource = companion.getResourceUrl();
        // Every tracking event of the companion adds its URL here, whatever its event type.
        for (TrackingEventData trackingEvent : companion.trackingEvents) {
            this.viewTrackingUrls.add(trackingEvent.url);
        }

        this.clickThroughUrl = companion.clickThrough;
        // Each ClickTracking's content becomes one URL, in document order.
        List<String> urls = new ArrayList<>(companion.clickTrackings.size());
        for (ClickTracking clickTracking : companion.clickTrackings) {
            urls.add(clickTracking.content);
        }
        this.clickTrackingUrls = Collections.unmodifiableList(urls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.resource);
        // Written with ParcelUtils so a null click-through survives; the Parcel constructor reads
        // it back with readNullableString.
        ParcelUtils.writeNullableString(dest, this.clickThroughUrl);
        dest.writeStringList(this.clickTrackingUrls);
        dest.writeStringList(this.viewTrackingUrls);
    }

    @NonNull
    public static final Creator<VastCompanionAdModel> CREATOR = new CompanionAdModelCreator();

    /**
     * Both creator methods delegate to create and createArray, which call the private Parcel
     * constructor and allocate the array.
     */
    private static class CompanionAdModelCreator implements Creator<VastCompanionAdModel> {

        public VastCompanionAdModel create(@NonNull Parcel in) {
            return new VastCompanionAdModel(in);
        }

        public VastCompanionAdModel[] createArray(int size) {
            return new VastCompanionAdModel[size];
        }

        @Override
        public VastCompanionAdModel createFromParcel(@NonNull Parcel p) {
            return create(p);
        }

        @Override
        public VastCompanionAdModel[] newArray(int size) {
            return createArray(size);
        }
    }
}
