/*
 * Holds an icon in Parcelable form: its size, offset, resource URL, view tracking URLs and click
 * data taken from an Icon. The Parcel constructor reads fields in the order writeToParcel writes
 * them: width, height, offset, resource, view tracking list, nullable click-through, click
 * tracking list.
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

public class VastIconModel implements Parcelable {

    public final int width;
    public final int height;
    /**
     * Zero when the Icon has no offset.
     */
    public final int offset;

    @NonNull
    public final String resource;

    @NonNull
    public final List<String> viewTrackingUrls;

    @Nullable
    public final String clickThroughUrl;

    @NonNull
    public final List<String> clickTrackingUrls;

    private VastIconModel(@NonNull Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.offset = in.readInt();
        this.resource = in.readString();

        this.viewTrackingUrls = Collections.unmodifiableList(in.createStringArrayList());
        this.clickThroughUrl = ParcelUtils.readNullableString(in);
        this.clickTrackingUrls = Collections.unmodifiableList(in.createStringArrayList());
    }

    VastIconModel(@NonNull Icon icon) {
        this.width = icon.width;
        this.height = icon.height;
        this.offset = icon.offset == null ? 0 : icon.offset;
        this.resource = icon.getResourceUrl();
        // This is an unmodifiable view of the icon's own list, so later changes to that list show
        // through here.
        this.viewTrackingUrls = Collections.unmodifiableList(icon.viewTrackings);

        // Without click data, the click-through is null and the tracking list is empty, so
        // writeToParcel still writes a list and the Parcel constructor gets one back.
        if (icon.clicks != null) {
            this.clickThroughUrl = icon.clicks.clickThrough;
            List<String> urls = new ArrayList<>(icon.clicks.clickTrackings.size());
            // One URL per ClickTracking, taken from its content, in document order.
            for (ClickTracking clickTracking : icon.clicks.clickTrackings) {
                urls.add(clickTracking.content);
            }
            this.clickTrackingUrls = Collections.unmodifiableList(urls);
        } else {
            this.clickThroughUrl = null;
            this.clickTrackingUrls = Collections.emptyList();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.offset);
        dest.writeString(this.resource);

        dest.writeStringList(this.viewTrackingUrls);
        // Paired with readNullableString so a null click-through is restored as null.
        ParcelUtils.writeNullableString(dest, this.clickThroughUrl);
        dest.writeStringList(this.clickTrackingUrls);
    }

    @NonNull
    public static final Creator<VastIconModel> CREATOR = new IconModelCreator();

    /**
     * Both creator methods delegate to the private Parcel constructor and to plain array
     * allocation.
     */
    private static class IconModelCreator implements Creator<VastIconModel> {

        public VastIconModel create(@NonNull Parcel in) {
            return new VastIconModel(in);
        }

        public VastIconModel[] createArray(int size) {
            return new VastIconModel[size];
        }

        @Override
        public VastIconModel createFromParcel(@NonNull Parcel p) {
            return create(p);
        }

        @Override
        public VastIconModel[] newArray(int size) {
            return createArray(size);
        }
    }
}
