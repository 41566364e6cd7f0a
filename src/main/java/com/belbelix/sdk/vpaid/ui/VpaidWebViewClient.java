/*
 * Forwards the page's finish and its load errors from the WebView to the one listener set on it;
 * with no listener set, both are dropped.
 */
package com.belbelix.sdk.vpaid.ui;

import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells its listener when the player page has loaded, or failed to.
 */
public class VpaidWebViewClient extends WebViewClient {

    @Nullable
    private PageListener listener;

    void setListener(@Nullable PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // This can be called more than once. Only the first call moves the player state, and each
        // later initAd is refused unless the state is still PAGE_LOADED.
        if (listener != null) {
            listener.onPageLoaded();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Any error reported through this four-argument callback counts as a page error, whatever
        // its code.
        if (listener != null) {
            listener.onPageError();
        }
    }

    interface PageListener {
        void onPageLoaded();

        void onPageError();
    }
}
