/*
 * Reads the secure system setting "limit_ad_tracking" through the context's content resolver: any
 * non-zero value means tracking is limited, and a missing setting falls back to 0, meaning not
 * limited.
 */
package com.belbelix.sdk.device;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

/**
 * Whether the user limited ad tracking, from the system's "limit_ad_tracking" setting.
 */
public class AdvertisingIdInfoRetriever {

    @NonNull
    private final Context context;

    public AdvertisingIdInfoRetriever(@NonNull Context context) {
        this.context = context;
    }

    @WorkerThread
    public boolean isLimitAdTrackingEnabled() {
        return Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0;
    }
}
