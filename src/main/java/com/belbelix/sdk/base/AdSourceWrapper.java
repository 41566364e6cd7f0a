package com.belbelix.sdk.base;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * The object that the pools cache and hand out: forwards every call to the ad, and drops itself
 * from its source when the Activity is destroyed.
 */
public abstract class AdSourceWrapper<T extends Ad> implements Ad {

    /**
     * Every Ad method goes straight to this ad; the wrapper keeps no state besides its source.
     */
    @NonNull
    protected final T ad;
    @NonNull
    private final AdSource<T, ? extends T> source;

    protected AdSourceWrapper(@NonNull T ad, @NonNull AdSource<T, ? extends T> source) {
        this.ad = ad;
        this.source = source;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return ad.getAdUnitId();
    }

    @NonNull
    @Override
    public Context getContext() {
        return ad.getContext();
    }

    @Override
    public void reloadAd() {
        ad.reloadAd();
    }

    @Override
    public boolean isReady() {
        return ad.isReady();
    }

    @Override
    public void onActivityResumed() {
        ad.onActivityResumed();
    }

    @Override
    public void onActivityPaused() {
        ad.onActivityPaused();
    }

    @Override
    public void onActivityDestroyed() {
        ad.onActivityDestroyed();
        // Runs after the ad has handled the destroy, with the id read from the ad, so the wrapper
        // leaves its source last.
        source.remove(getAdUnitId());
    }
}
