package com.belbelix.sdk.device;

import android.support.annotation.NonNull;

/**
 * The id the server knows the device by, and its kind.
 */
public class DeviceId {

    @NonNull
    public final String id;
    @NonNull
    public final String type;

    /**
     * StaticDeviceData creates it with an install id and the type "INSTALL_ID".
     */
    DeviceId(@NonNull String id, @NonNull String type) {
        this.id = id;
        this.type = type;
    }
}
