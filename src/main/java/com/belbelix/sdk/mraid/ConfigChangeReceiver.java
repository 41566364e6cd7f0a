/*
 * Forwards system configuration-change broadcasts to a listener as the current orientation name
 * read through OrientationInfo; the owner calls register with a context and later unregister with
 * that same context.
 */
package com.belbelix.sdk.mraid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.belbelix.sdk.mraid.internal.OrientationInfo;

public class ConfigChangeReceiver extends BroadcastReceiver {

    @NonNull
    private final OrientationListener listener;

    public ConfigChangeReceiver(@NonNull OrientationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // Other actions are ignored, and any configuration change, not only a rotation, reports
        // the orientation name again.
        if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
            listener.onOrientationChange(OrientationInfo.getOrientationName(context));
        }
    }

    void register(@NonNull Context context) {
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
    }

    void unregister(@NonNull Context context) {
        // Android throws if this receiver was never registered on the context.
        context.unregisterReceiver(this);
    }

    interface OrientationListener {

        void onOrientationChange(@NonNull String orientationName);
    }
}
