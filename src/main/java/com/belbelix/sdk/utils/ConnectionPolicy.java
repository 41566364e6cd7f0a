package com.belbelix.sdk.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belbelix.sdk.device.DeviceUtils;

/**
 * How many loads may run at once on the current connection.
 */
public final class ConnectionPolicy {

    private ConnectionPolicy() {
    }

    /**
     * The max on Wi-Fi, half of it (at least one) otherwise.
     */
    public static int adjustCount(@NonNull Context context, int max) {
        // Integer division rounds down. With max 5, off Wi-Fi gives 2; with max 1 it gives 0,
        // which is raised to 1 below.
        final int count = "WIFI".equals(DeviceUtils.getNetworkType(context)) ? max : max / 2;
        return Math.max(1, count);
    }
}
