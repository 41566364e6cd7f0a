/*
 * Parcelable pair of a cache Status and an optional url. writeToParcel writes the status by enum
 * name and then the url through ParcelUtils. The Parcel constructor reads them back in that same
 * order, so the two methods must stay in step.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.ParcelUtils;

/**
 * Status of a cached video together with its optional url.
 */
public class CacheStatus implements Parcelable {

  @NonNull
  public static final Parcelable.Creator<CacheStatus> CREATOR = new Creator();
  @NonNull
  public final Status status;
  @Nullable
  public final String url;

  protected CacheStatus(@NonNull Parcel in) {
    final String status = in.readString();
    // Enum.valueOf throws on null or on a name not in Status, so renaming a constant breaks
    // reading parcels written under the old name.
    this.status = Status.valueOf(status);
    url = ParcelUtils.readNullableString(in);
  }

  public CacheStatus(@NonNull Status status) {
    this(status, null);
  }

  public CacheStatus(@NonNull Status status, @Nullable String url) {
    this.status = status;
    this.url = url;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    dest.writeString(status.name());
    ParcelUtils.writeNullableString(dest, url);
  }

  public enum Status {
    STREAMING,
    IS_LOADING,
    LOADED,
    ERROR
  }

  /**
   * Raw Parcelable.Creator whose typed helpers build the CacheStatus instances and arrays that
   * CREATOR returns.
   */
  private static class Creator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
      return createCacheStatus(in);
    }

    public CacheStatus createCacheStatus(Parcel in) {
      return new CacheStatus(in);
    }

    @Override
    public Object[] newArray(int size) {
      return newCacheStatusArray(size);
    }

    public CacheStatus[] newCacheStatusArray(int size) {
      return new CacheStatus[size];
    }
  }
}
