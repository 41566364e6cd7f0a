package com.belbelix.sdk.mediation;

import android.support.annotation.Nullable;

/**
 * Status of a server reply.
 */
public enum ResponseStatus {
    OK,
    EMPTY,
    ERROR;

    /**
     * Null for a null or unknown text.
     */
    @Nullable
    public static ResponseStatus parse(@Nullable String status) {
        for (ResponseStatus value : values()) {
            // The match is exact and case-sensitive. Null never matches, so "ok" and null both
            // give null.
            if (value.name().equals(status)) {
                return value;
            }
        }
        return null;
    }
}
