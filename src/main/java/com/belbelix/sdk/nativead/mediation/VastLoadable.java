/*
 * Turns a VAST XML string into a VastModel on a worker thread, for callers to read once load
 * returns. load parses the XML and prepares the model with media, icon and companion pickers. If
 * the picked media is still marked as loading and the storage already has a cache URL for it, load
 * rewrites the media's cache status to loaded with that URL. Cancellation only sets a flag that
 * the loader can poll; load itself never checks it. Both fields are volatile so values written on
 * the worker thread are visible to callers on other threads.
 */
package com.belbelix.sdk.nativead.mediation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.belbelix.sdk.nativead.utils.MediaStorage;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.CompanionAdPicker;
import com.belbelix.sdk.vast.domain.IconPicker;
import com.belbelix.sdk.vast.domain.MediaFileMatcherFactory;
import com.belbelix.sdk.vast.domain.MediaPicker;
import com.belbelix.sdk.vast.domain.Vast;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;

import java.io.IOException;

public class VastLoadable implements Loader.Loadable {

  @NonNull
  private final Context context;

  @NonNull
  private final MediaStorage mediaStorage;

  @NonNull
  private final String vastXml;

  @Nullable
  private volatile VastModel result;

  private volatile boolean canceled;

  public VastLoadable(@NonNull Context context, @NonNull MediaStorage mediaStorage,
      @NonNull String vastXml) {
    this.context = context;
    this.mediaStorage = mediaStorage;
    this.vastXml = vastXml;
  }

  @Nullable
  public VastModel getResult() {
    return result;
  }

  @Override
  public void cancelLoad() {
    canceled = true;
  }

  @Override
  public boolean isLoadCanceled() {
    return canceled;
  }

  @WorkerThread
  @Override
  public void load() throws IOException, InterruptedException {
    final Vast vast = Vast.process(vastXml);

    VastModel model = VastModel.Processor.prepare(vast,
        new MediaPicker(context, new MediaFileMatcherFactory()),
        new IconPicker(),
        new CompanionAdPicker(context));

    // Example: media status IS_LOADING plus a stored URL becomes LOADED with that URL; any other
    // status, no media model or a null URL leaves the model as prepared.
    final String cacheUrl = resolveCacheUrl(model);
    if (cacheUrl != null) {
      model = model.newBuilder().setVastMediaModel(new VastModel.Setter() {
        @NonNull
        @Override
        public Object set(@NonNull Object builder) {
          // The setter receives an untyped builder, so it is cast to VastMediaModel.Builder before
          // the cache status is applied.
          return applyCacheStatus((VastMediaModel.Builder) builder);
        }

        @NonNull
        public VastMediaModel.Builder applyCacheStatus(@NonNull VastMediaModel.Builder builder) {
          return builder.setCacheStatus(new CacheStatus(CacheStatus.Status.LOADED, cacheUrl));
        }
      }).build();
    }

    // result is set only here, so if parsing or preparation throws, getResult keeps returning null
    // and VastCallback reports a failure.
    result = model;
  }

  @Nullable
  private String resolveCacheUrl(@Nullable VastModel model) {
    // Only media still marked IS_LOADING is looked up in storage; media that already has another
    // status keeps it.
    if (model == null || model.mediaModel == null
        || model.mediaModel.cacheStatus.status != CacheStatus.Status.IS_LOADING) {
      return null;
    }
    return mediaStorage.getCacheUrl(model.mediaModel.mediaUrl);
  }
}
