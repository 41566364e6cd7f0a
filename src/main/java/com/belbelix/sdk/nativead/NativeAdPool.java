package com.belbelix.sdk.nativead;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;

import com.belbelix.sdk.mediation.StandaloneVisibilityChecker;
import com.belbelix.sdk.nativead.factory.NativeAdFactory;
import com.belbelix.sdk.nativead.json2view.DynamicNativeAdView;
import com.belbelix.sdk.nativead.listeners.NativeAdCallback;

/**
 * Use this pool to load single Native ads.
 */
public class NativeAdPool {

    /**
     * Shared by all load calls for the process lifetime, so ads for the same ad unit are reused
     * across callers.
     */
    @NonNull
    private static final NativeAdStore cache = new NativeAdStore(NativeAdCache.getDefault());

    private NativeAdPool() {
    }

    /**
     * Loads a native ad into the pool. Fetches a {@link NativeAd} instance for the given ad unit id
     * and registers it internally.
     *
     * @param context The application's context
     * @param adUnit  The adUnitId that for this {@link NativeAd} instance
     * @return The {@link NativeAd} instance that was loaded
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public static @NonNull
    NativeAd load(@NonNull Context context,
                  @NonNull String adUnit) {
        // All overloads funnel into the six-argument load with nulls for omitted values.
        return load(context, adUnit, null, null, null);
    }

    /**
     * Loads a native ad into the pool. Fetches a {@link NativeAd} instance for the given ad unit id
     * and registers it internally.
     *
     * @param context  The application's context
     * @param adUnit   The adUnitId that for this {@link NativeAd} instance
     * @param listener The listener to be set to the {@link NativeAd} instance
     * @return The {@link NativeAd} instance that was loaded
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public static @NonNull
    NativeAd load(@NonNull Context context,
                  @NonNull String adUnit,
                  @Nullable NativeAdCallback listener) {
        return load(context, adUnit, null, null, listener);
    }

    /**
     * Loads a native ad into the pool. Fetches a {@link NativeAd} instance for the given ad unit id
     * and registers it internally.
     *
     * @param context   The application's context
     * @param adUnit    The adUnitId that for this {@link NativeAd} instance
     * @param adBuilder The ad view builder to be used by the {@link NativeAd} instance
     * @return The {@link NativeAd} instance that was loaded
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public static @NonNull
    NativeAd load(@NonNull Context context,
                  @NonNull String adUnit,
                  @Nullable NativeAdView.Builder adBuilder) {
        return load(context, adUnit, adBuilder, null, null);
    }

    /**
     * Loads a native ad into the pool. Fetches a {@link NativeAd} instance for the given ad unit id
     * and registers it internally.
     *
     * @param context   The application's context
     * @param adUnit    The adUnitId that for this {@link NativeAd} instance
     * @param adBuilder The ad view builder to be used by the {@link NativeAd} instance
     * @param listener  The listener to be set to the {@link NativeAd} instance
     * @return The {@link NativeAd} instance that was loaded
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public static @NonNull
    NativeAd load(@NonNull Context context,
                  @NonNull String adUnit,
                  @Nullable NativeAdView.Builder adBuilder,
                  @Nullable NativeAdCallback listener) {
        return load(context, adUnit, adBuilder, null, listener);
    }

    /**
     * Loads a native ad into the pool. Fetches a {@link NativeAd} instance for the given ad unit id
     * and registers it internally.
     *
     * @param context    The application's context
     * @param adUnit     The adUnitId that for this {@link NativeAd} instance
     * @param adBuilder  The ad view builder to be used by the {@link NativeAd} instance
     * @param attributes The {@link NativeAdView.Attributes} to be applied to the ad view
     * @return The {@link NativeAd} instance that was loaded
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public static @NonNull
    NativeAd load(@NonNull Context context,
                  @NonNull String adUnit,
                  @Nullable NativeAdView.Builder adBuilder,
                  @Nullable NativeAdView.Attributes attributes) {
        return load(context, adUnit, adBuilder, attributes, null);
    }

    /**
     * Loads a native ad into the pool. Fetches a {@link NativeAd} instance for the given ad unit id
     * and registers it internally.
     *
     * @param context    The application's context
     * @param adUnit     The adUnitId that for this {@link NativeAd} instance
     * @param attributes The {@link NativeAdView.Attributes} to be applied to the ad view
     * @param listener   The listener to be set to the {@link NativeAd} instance
     * @return The {@link NativeAd} instance that was loaded
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public static @NonNull
    NativeAd load(@NonNull Context context,
                  @NonNull String adUnit,
                  @Nullable NativeAdView.Attributes attributes,
                  @Nullable NativeAdCallback listener) {
        return load(context, adUnit, null, attributes, listener);
    }

    /**
     * Loads a native ad into the pool. Fetches a {@link NativeAd} instance for the given ad unit id
     * and registers it internally.
     *
     * @param context    The application's context
     * @param adUnit     The adUnitId that for this {@link NativeAd} instance
     * @param adBuilder  The ad view builder to be used by the {@link NativeAd} instance
     * @param attributes The {@link NativeAdView.Attributes} to be applied to the ad view
     * @param listener   The listener to be set to the {@link NativeAd} instance
     * @return The {@link NativeAd} instance that was loaded
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public static @NonNull
    NativeAd load(@NonNull Context context,
                  @NonNull String adUnit,
                  @Nullable NativeAdView.Builder adBuilder,
                  @Nullable NativeAdView.Attributes attributes,
                  @Nullable NativeAdCallback listener) {
        // Passes a null config, which is forwarded to the ad as-is.
        return load(context, adUnit, adBuilder, attributes, listener, null);
    }

    /**
     * Used to load a {@link NativeAd}
     * <p/>
     * <b>Must be called on the UI thread !</b>
     *
     * @param context    The app's context
     * @param adUnitId   The adUnit that this {@link NativeAd} instance should load for
     * @param builder    The ad view builder to be used by the {@link NativeAd} instance
     * @param attributes The {@link NativeAdView.Attributes} to be applied to the ad view
     * @param listener   The listener to be set to the {@link NativeAd} instance
     * @param config     The config to be set to the {@link NativeAd} instance
     * @return A {@link NativeAd} instance corresponding to `adUnit`
     * @deprecated
     */
    @Deprecated
    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public static @NonNull
    NativeAd load(@NonNull Context context,
                  @NonNull String adUnit,
                  @Nullable NativeAdView.Builder builder,
                  @Nullable NativeAdView.Attributes attributes,
                  @Nullable NativeAdCallback listener,
                  @Nullable NativeAdConfig config) {
        //Fetch from cache if possible
        NativeAdWrapper adWrapper = (NativeAdWrapper) cache.get(
                adUnit,
                new NativeAdFactory(context, builder, attributes)
        );

        // A cached wrapper is reused as is; the builder and attributes passed now reach it only
        // through the factory given to the cache lookup.
        if (adWrapper == null) {
            //Create a new Native Ad instance
            MediatedNativeAd nativeAd = new MediatedNativeAd(context, adUnit,
                    builder,
                    attributes,
                    new StandaloneVisibilityChecker(),
                    null,
                    config,
                    builder == DynamicNativeAdView.BUILDER);
            // The wrapper is given the store so it can refer back to the pool cache.
            adWrapper = new NativeAdWrapper(nativeAd, cache);

            //Register the Native Ad instance internally
            cache.register(adWrapper);
        }

        // Replaces any callback from an earlier load of the same ad unit, including with null.
        adWrapper.setCallback(listener);
        // Reloads on every call, for cached and new ads alike.
        adWrapper.reloadAd();

        return adWrapper;
    }


}
