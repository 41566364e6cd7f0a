package com.belbelix.sdk.mediation;

/**
 * Why an adapter failed to load.
 */
public enum AdapterStatus {
    /**
     * The only reason reported to MediationListener.onFailedToLoad.
     */
    ERROR
}
