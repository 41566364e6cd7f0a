package com.belbelix.sdk.banner;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.HierarchyVisibilityChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility that provides methods to load new banner ads.
 */
public class BannerAdPool {

    /**
     * One source for the whole process, so ads are looked up by adUnitId across every Activity
     * that calls load.
     */
    @NonNull
    private static final BannerAdSource adSource = new BannerAdSource(BannerAdCache.getDefault());

    /**
     * Exactly the six sizes added by populateAllowedSizes; the initial capacity matches that
     * count.
     */
    private static final List<BannerSize> allowedSizes = new ArrayList<>(6);

    static {
        // Must run before any load call, or every size would be rejected.
        populateAllowedSizes();
    }

    private BannerAdPool() {
    }


    /**
     * Method used to load a Banner Ad. With this call, if there is already one banner ad registered with the
     * same adUnitId, this ad will be returned and called to reload itself. If there is no existing
     * registered ad with the given adUnitId, a new Banner Ad, corresponding to the adUnitId will
     * be created.
     *
     * @param activity      The Activity which the Ad will display in.
     * @param adUnitId      The unique identifier for the ad you want to load.
     * @param containerView The container view in which the banner will be rendered.
     * @param bannerSize    The size of the banner container. Acceptable sizes are the predefined {@link BannerSize BannerSizes}.
     * @return The {@link BannerAd BannerAd} loaded.
     * @throws IllegalArgumentException If an unacceptable size is given.
     */
    @NonNull
    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public static BannerAd load(@NonNull Activity activity,
                                @NonNull String adUnitId,
                                @NonNull ViewGroup containerView,
                                @NonNull BannerSize bannerSize) {
        return load(activity, adUnitId, containerView, bannerSize, null);
    }


    /**
     * Method used to load a Banner Ad. With this call, if there is already one banner ad registered with the
     * same adUnitId, this ad will be returned and called to reload itself. If there is no existing
     * registered ad with the given adUnitId, a new Banner Ad, corresponding to the adUnitId will
     * be created.
     *
     * @param activity      The Activity which the Ad will display in.
     * @param adUnitId      The unique identifier for the ad you want to load.
     * @param containerView The container view in which the banner will be rendered.
     * @param bannerSize    The size of the banner container. Acceptable sizes are the predefined {@link BannerSize BannerSizes}.
     * @param callback      The {@link BannerAdCallback BannerAdCallback} that will receive all callback calls.
     * @return The {@link BannerAd BannerAd} loaded.
     * @throws IllegalArgumentException If an unacceptable size is given.
     */
    @NonNull
    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public static BannerAd load(@NonNull Activity activity,
                                @NonNull String adUnitId,
                                @NonNull ViewGroup containerView,
                                @NonNull BannerSize bannerSize,
                                @Nullable BannerAdCallback callback) {
        // Checked first, so an unlisted size throws before any ad is looked up, created or cached.
        if (!allowedSizes.contains(bannerSize)) {
            throw new IllegalArgumentException("Wrong bannerSize for BannerAd: " + bannerSize);
        }
        // setWebContentsDebuggingEnabled exists only from API 19, and it is turned on only for
        // apps built as debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The validator is built from this Activity, container and size and decides whether a
        // cached ad for this adUnitId may be reused.
        BannerAd ad = adSource.get(adUnitId, new BannerAdValidator(activity, containerView, bannerSize));
        if (ad == null) {
            AdUnitStorage adUnitStorage = AdUnitStorage.getInstance(adUnitId, AdType.BANNER);
            BannerAdImpl bannerAd = new BannerAdImpl(activity, containerView, adUnitId, bannerSize,
                    new AutoRefreshController(), new HierarchyVisibilityChecker(), adUnitStorage);
            // The wrapper, not the implementation, is cached and returned, so later lookups hand
            // back the same object.
            ad = new BannerAdWrapper(bannerAd, adSource);
            adSource.putBannerAd((BannerAdWrapper) ad);
        }

        // Replaces any earlier callback on a reused ad; passing null clears it.
        ad.setCallback(callback);
        // Runs on every call, whether the ad was reused or just created.
        ad.reloadAd();
        return ad;
    }

    private static void populateAllowedSizes() {
        allowedSizes.add(BannerSize.BANNER_SIZE_320x50);
        allowedSizes.add(BannerSize.BANNER_SIZE_728x90);
        allowedSizes.add(BannerSize.BANNER_SIZE_300x250);
        allowedSizes.add(BannerSize.BANNER_SIZE_468x60);
        allowedSizes.add(BannerSize.BANNER_SIZE_160x600);
        allowedSizes.add(BannerSize.BANNER_SIZE_300x50);
    }

}
