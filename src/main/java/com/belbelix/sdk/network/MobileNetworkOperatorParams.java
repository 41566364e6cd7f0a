package com.belbelix.sdk.network;

import android.support.annotation.NonNull;

/**
 * Mobile country and network codes of the operator.
 */
public class MobileNetworkOperatorParams {

    @NonNull
    public final String mcc;
    @NonNull
    public final String mnc;

    /**
     * Both codes are kept as the strings given; nothing here checks their form.
     */
    public MobileNetworkOperatorParams(@NonNull String mcc, @NonNull String mnc) {
        this.mcc = mcc;
        this.mnc = mnc;
    }
}
