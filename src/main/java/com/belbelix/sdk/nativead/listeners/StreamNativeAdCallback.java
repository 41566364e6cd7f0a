package com.belbelix.sdk.nativead.listeners;

/**
 * What the ads of a stream tell the app, and that the stream's settings could not be loaded.
 */
public interface StreamNativeAdCallback extends NativeAdCallback {

    /**
     * Concerns the stream as a whole, so no ad is passed.
     */
    void onStreamAdLoadFailed();
}
