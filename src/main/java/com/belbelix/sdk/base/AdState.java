package com.belbelix.sdk.base;

/**
 * State of a BaseAd.
 */
public enum AdState {
    INITIAL,
    LOADING,
    LOADED,
    SHOWN,
    /**
     * A click on a LOADED ad records SHOWN first, then CLICK.
     */
    CLICK,
    FAILED
}
