package com.belbelix.sdk.vast.domain;

import android.support.annotation.Nullable;

/**
 * The event names of a VAST {@code <Tracking event="...">} element.
 */
enum TrackingEventType {
    /**
     * Each name is the VAST attribute spelling; fromString compares it ignoring case.
     */
    CREATIVE_VIEW("creativeView"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MID_POINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    PAUSE("pause"),
    RESUME("resume"),
    CLOSE("close"),
    CLOSE_LINEAR("closeLinear"),
    PROGRESS("progress"),
    SKIP("skip");

    private final String vastName;

    TrackingEventType(String vastName) {
        this.vastName = vastName;
    }

    /**
     * @return the type of a VAST event name, ignoring case; null for any other name
     */
    @Nullable
    static TrackingEventType fromString(@Nullable String value) {
        // A null value matches no name, because equalsIgnoreCase(null) is false, so it returns
        // null.
        for (TrackingEventType type : values()) {
            if (type.vastName.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
