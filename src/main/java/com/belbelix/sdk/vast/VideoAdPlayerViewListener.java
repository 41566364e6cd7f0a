package com.belbelix.sdk.vast;

/**
 * What a video player view tells the screen that shows it.
 */
public interface VideoAdPlayerViewListener {

    void onStarted();

    void onCompleted();

    void onError();

    void onClick();

    void onClosed();
}
