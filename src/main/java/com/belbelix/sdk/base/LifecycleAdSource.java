/*
 * Stores ads in an AdCache keyed by ad unit id, and registers itself with the Application of an
 * Activity-context ad whenever that Application differs from the one it last registered with, so
 * the system's Activity callbacks reach it. Resume, pause and destroy of an Activity are passed to
 * each cached ad whose context is that very Activity, and on destroy the ad is also removed. get
 * returns a cached ad only when the caller's validator accepts it.
 */
package com.belbelix.sdk.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.cache.AdCache;
import com.belbelix.sdk.base.validators.AdSourceValidator;

/**
 * Keeps ads per ad unit id and hands them the lifecycle events of the Activity they were built
 * with; an ad is dropped when its Activity is destroyed.
 */
public class LifecycleAdSource extends AdSource implements Application.ActivityLifecycleCallbacks {

    @NonNull
    private final AdCache<Ad> cache;
    @Nullable
    private Application application;

    @SuppressWarnings("unchecked")
    public LifecycleAdSource(@NonNull AdCache<? extends Ad> cache) {
        // The cast lets the cache take any Ad, so only ads of the cache's own element type may be
        // put into it.
        this.cache = (AdCache<Ad>) cache;
    }

    @Nullable
    protected Ad put(@NonNull Ad ad) {
        // Only ads built with an Activity context trigger registration, and the comparison keeps
        // the same Application from registering this object twice in a row.
        if (ad.getContext() instanceof Activity && ((Activity) ad.getContext()).getApplication() != application) {
            application = ((Activity) ad.getContext()).getApplication();
            application.registerActivityLifecycleCallbacks(this);
        }
        // One ad per unit id: putting a second ad for the same id replaces the first and returns
        // it.
        return cache.put(ad.getAdUnitId(), ad);
    }

    @Nullable
    @Override
    protected Ad remove(@NonNull String adUnitId) {
        return cache.remove(adUnitId);
    }

    /**
     * The cached ad, or null when there is none or the validator refuses it.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Ad> T get(@NonNull String adUnitId, @NonNull AdSourceValidator<T> validator) {
        final Ad ad = cache.get(adUnitId);
        // A missing ad gives null without asking the validator.
        return ad != null && validator.isValid(ad) ? (T) ad : null;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Matched by identity of the context, so an ad built with the Application context never
        // gets these events.
        for (Ad ad : cache.values()) {
            if (ad.getContext() == activity) {
                ad.onActivityResumed();
            }
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        for (Ad ad : cache.values()) {
            if (ad.getContext() == activity) {
                ad.onActivityPaused();
            }
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        for (Ad ad : cache.values()) {
            if (ad.getContext() == activity) {
                // The destroy is passed to the ad before it is removed, so it can release its
                // loader and queued commands first.
                ad.onActivityDestroyed();
                remove(ad.getAdUnitId());
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}
