/*
 * Parses an ad's inline VAST XML in the background and hands back a copy of the ad data carrying
 * the resulting VastModel. load rejects data without a VAST tag or with empty XML at once.
 * Otherwise it queues a VastLoadable on a single-thread dispatcher, sharing one MediaStorage that
 * uses the native ad TTL. VastCallback folds a completion without a model, a cancellation and an
 * I/O error into one failure path. So for each queued request the Listener receives either
 * onVastReady or onVastFailed.
 */
package com.belbelix.sdk.nativead.mediation;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.nativead.model.AdData;
import com.belbelix.sdk.nativead.utils.MediaStorage;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.LoaderSingleThreadDispatcher;
import com.belbelix.sdk.vast.domain.VastModel;

import java.io.IOException;

@Keep
public class NativeAdVastLoader {

  @NonNull
  private final Context context;

  @NonNull
  private final LoaderSingleThreadDispatcher loader;

  @NonNull
  private final MediaStorage mediaStorage;

  public NativeAdVastLoader(@NonNull Context context) {
    this.context = context;
    this.loader = new LoaderSingleThreadDispatcher("Belbelix_Loader_NativeAdMedia");
    this.mediaStorage = new MediaStorage(context, AdType.NATIVE.ttlMillis());
  }

  public void load(@NonNull final AdData data, @NonNull final Listener callback) {
    // This check fails synchronously on the caller's thread before anything is queued, so the
    // listener may be called back before load returns.
    if (data.vastTag == null || TextUtils.isEmpty(data.vastTag.xml)) {
      callback.onVastFailed(new IOException("coreAdData doesn't contains VAST xml"));
      return;
    }

    loader.enqueue(new VastLoadable(context, mediaStorage, data.vastTag.xml), new VastCallback() {
      @Override
      void onVastLoaded(@NonNull final VastModel vast) {
        // The listener gets a new AdData built from data's builder, with the parsed model set on
        // the VAST tag.
        AdData newData =
            data.newBuilder().editVastTag(new NativeAdData.Setter<AdData.AdVastTag.AdVastTagBuilder>() {
              @NonNull
              @Override
              public AdData.AdVastTag.AdVastTagBuilder set(@NonNull AdData.AdVastTag.AdVastTagBuilder builder) {
                return builder.setVastModel(vast);
              }
            }).build();
        callback.onVastReady(newData);
      }

      @Override
      void onFailed(@NonNull IOException exception) {
        callback.onVastFailed(exception);
      }
    });
  }

  /**
   * Delegates to the one dispatcher shared by all load calls on this instance, so it is not tied
   * to a single request.
   */
  public void cancel() {
    loader.cancel();
  }

  @Keep
  private abstract static class VastCallback implements Loader.Callback {

    @Override
    public final void onLoadCompleted(@NonNull Loader.Loadable loadable) {
      // The cast relies on load always pairing this callback with a VastLoadable.
      final VastLoadable vastLoadable = (VastLoadable) loadable;
      final VastModel vast = vastLoadable.getResult();

      // A load that finishes without setting a model is turned into an IOException, so listeners
      // never receive an AdData without a parsed VAST model.
      if (vast == null) {
        onFailed(new IOException("Vast is null"));
        return;
      }

      onVastLoaded(vast);
    }

    @Override
    public final void onLoadCanceled(@NonNull Loader.Loadable loadable) {
      // Cancellation is reported as an IOException so the Listener needs only its single failure
      // method.
      onFailed(new IOException("Load canceled"));
    }

    @Override
    public final void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException exception) {
      onFailed(exception);
    }

    abstract void onVastLoaded(@NonNull VastModel vast);

    abstract void onFailed(@NonNull IOException exception);
  }

  public interface Listener {

    void onVastReady(@NonNull AdData data);

    void onVastFailed(@NonNull IOException exception);
  }
}
