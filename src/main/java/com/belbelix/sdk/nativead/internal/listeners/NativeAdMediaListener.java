package com.belbelix.sdk.nativead.internal.listeners;

/**
 * What the media view of a native ad tells its adapter.
 */
public interface NativeAdMediaListener {

    void onVideoCompleted();

    void onBannerShown();
}
