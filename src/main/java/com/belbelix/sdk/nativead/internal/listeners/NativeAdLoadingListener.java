package com.belbelix.sdk.nativead.internal.listeners;

import android.support.annotation.NonNull;

import com.belbelix.sdk.nativead.model.AdData;

/**
 * The outcome of caching a native ad's video: the data again, its media carrying the new cache
 * status.
 */
public interface NativeAdLoadingListener {

    void onVastLoaded(@NonNull AdData adData);

    /**
     * Gets the same data back as on success, its media carrying the failed status.
     */
    void onVastError(@NonNull AdData adData);
}
