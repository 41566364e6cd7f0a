/*
 * Caches a native ad's VAST media file in the background and broadcasts the outcome. Each load
 * wraps the media URL in a MediaStorageLoadable backed by one shared MediaStorage, which uses the
 * native ad type's TTL. That loadable is queued on a named dispatcher, with the URL passed as its
 * key. MediaStorageCallback folds the loader's completed, canceled and error outcomes into two
 * hooks. So each request ends in either a loaded event with the cache URL or an error event with a
 * message, both sent with the original media URL.
 */
package com.belbelix.sdk.nativead.mediation;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.nativead.network.MediaStorageLoadable;
import com.belbelix.sdk.nativead.utils.MediaStorage;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.LoaderStaticThreadDispatcher;
import com.belbelix.sdk.vast.VastMediaLoadingEventSubscriber;
import com.belbelix.sdk.vast.domain.VastMediaModel;

import java.io.IOException;

@Keep
public class NativeAdVastCacheLoader {

  @NonNull
  private final Context context;

  @NonNull
  private final LoaderStaticThreadDispatcher mediaLoader;

  @NonNull
  private final MediaStorage mediaStorage;

  public NativeAdVastCacheLoader(@NonNull Context context) {
    this.context = context;
    this.mediaLoader = new LoaderStaticThreadDispatcher("Belbelix_Loader_NativeAdMediaCache");
    this.mediaStorage = new MediaStorage(context, AdType.NATIVE.ttlMillis());
  }

  public void load(@NonNull final VastMediaModel media) {
    final MediaStorageLoadable loadable = new MediaStorageLoadable(mediaStorage, media.mediaUrl);

    mediaLoader.enqueue(media.mediaUrl, loadable, new MediaStorageCallback() {
      @Override
      protected void onMediaLoaded(@NonNull String mediaCacheUrl) {
        VastMediaLoadingEventSubscriber.sendLoaded(context, media.mediaUrl, mediaCacheUrl);
      }

      @Override
      public void onFailed(@NonNull String message) {
        VastMediaLoadingEventSubscriber.sendError(context, media.mediaUrl, message);
      }
    });
  }

  @Keep
  abstract static class MediaStorageCallback implements Loader.Callback {

    @Override
    public final void onLoadCompleted(@NonNull Loader.Loadable loadable) {
      // The cast holds because load always pairs this callback with a MediaStorageLoadable;
      // pairing it with any other Loadable would throw ClassCastException.
      final MediaStorageLoadable storageLoadable = (MediaStorageLoadable) loadable;
      final String cacheUrl = storageLoadable.getResult();

      // A load that completes without a cache URL is reported through the failure hook, so
      // subscribers never get a loaded event with a null URL.
      if (cacheUrl == null) {
        onFailed("Vast media url is null");
        return;
      }

      onMediaLoaded(cacheUrl);
    }

    @Override
    public final void onLoadCanceled(@NonNull Loader.Loadable loadable) {
      // Cancellation is folded into the failure hook, so subclasses handle one failure path with a
      // fixed message.
      onFailed("Load canceled");
    }

    @Override
    public final void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException exception) {
      onFailed(exception.getMessage());
    }

    protected abstract void onMediaLoaded(@NonNull String mediaCacheUrl);

    protected abstract void onFailed(@NonNull String message);
  }
}
