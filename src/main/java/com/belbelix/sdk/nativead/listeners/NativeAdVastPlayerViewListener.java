package com.belbelix.sdk.nativead.listeners;

/**
 * What the native video player tells the media view.
 */
public interface NativeAdVastPlayerViewListener {

    void onError();

    void onClick();

    void onCompleted();

    void onStarted();
}
