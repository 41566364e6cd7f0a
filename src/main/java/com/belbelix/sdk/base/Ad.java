package com.belbelix.sdk.base;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Common handle of every ad that the pools cache and hand out.
 */
public interface Ad {

    @NonNull
    String getAdUnitId();

    @NonNull
    Context getContext();

    void reloadAd();

    boolean isReady();

    void onActivityResumed();

    void onActivityPaused();

    /**
     * AdSourceWrapper also drops the ad from its source on this call.
     */
    void onActivityDestroyed();
}
