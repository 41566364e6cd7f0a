/*
 * Device features an MRAID page can ask for; MRAIDView passes the page's URL or event JSON to the
 * host as it is.
 */
package com.belbelix.sdk.mraid;

/**
 * The device features an MRAID page asks for.
 */
public interface MRAIDNativeFeatureListener {

    void mraidNativeFeatureCallTel(String url);

    void mraidNativeFeatureCreateCalendarEvent(String eventJSON);

    void mraidNativeFeaturePlayVideo(String url);

    void mraidNativeFeatureOpenBrowser(String url);

    void mraidNativeFeatureStorePicture(String url);

    void mraidNativeFeatureSendSms(String url);
}
