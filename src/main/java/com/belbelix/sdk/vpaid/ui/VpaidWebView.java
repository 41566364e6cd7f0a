/*
 * A WebView set up for the player page: JavaScript on, file access on for the asset base URL,
 * media allowed to play without a user gesture, and a black background. callVpaid() starts the
 * wait for the answering event and then evaluates the bridge call. The timeout controller it owns
 * is shared with VpaidPlayer, which clears waits as answers arrive, and it is emptied when the
 * view is destroyed.
 */
package com.belbelix.sdk.vpaid.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belbelix.sdk.vpaid.player.VpaidInterfaceTimeoutController;

/**
 * The web view of the VPAID player page; calls to the creative go through it, each waiting for
 * its answer.
 */
@SuppressLint("ViewConstructor")
public class VpaidWebView extends WebView {

    @NonNull
    private final VpaidWebViewClient client;
    @NonNull
    private final VpaidInterfaceTimeoutController timeoutController;

    @SuppressLint("SetJavaScriptEnabled")
    private VpaidWebView(@NonNull Context context, @NonNull VpaidWebViewClient client,
            @Nullable WebChromeClient chromeClient, @NonNull VpaidInterfaceTimeoutController timeoutController) {
        super(context);
        this.client = client;
        this.timeoutController = timeoutController;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        // Lets the creative start its media from startAd without a tap on the page.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        setBackgroundColor(Color.BLACK);
        setWebViewClient(client);
        setWebChromeClient(chromeClient);
    }

    @NonNull
    VpaidWebViewClient getVpaidWebViewClient() {
        return client;
    }

    @NonNull
    public VpaidInterfaceTimeoutController getTimeoutController() {
        return timeoutController;
    }

    /**
     * Calls the bridge's avoVpaid.method(args) and waits for the creative's answer.
     */
    public void callVpaid(@NonNull String method, @NonNull String args, @NonNull String answer,
            @NonNull Runnable onTimeout) {
        // The wait is keyed by the answering event name, so startAd waits for AdStarted and initAd
        // for AdLoaded.
        timeoutController.await(answer, onTimeout);
        // args is inserted as it is, so it must already be valid JavaScript argument text.
        // "360,640" gives avoVpaid.initAd(360,640);, and an empty string gives
        // avoVpaid.startAd();.
        evaluateJavascript("avoVpaid." + method + "(" + args + ");", null);
    }

    @Override
    public void destroy() {
        // Pending waits are cancelled before the web view is torn down, so none of their timeout
        // actions run afterwards.
        timeoutController.cancelAll();
        super.destroy();
    }

    public static class Builder {
        @Nullable
        private VpaidWebViewClient client;
        @Nullable
        private WebChromeClient chromeClient;
        @Nullable
        private VpaidInterfaceTimeoutController timeoutController;

        public Builder setWebViewClient(VpaidWebViewClient client) {
            this.client = client;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient chromeClient) {
            this.chromeClient = chromeClient;
            return this;
        }

        public Builder setTimeoutController(VpaidInterfaceTimeoutController timeoutController) {
            this.timeoutController = timeoutController;
            return this;
        }

        public VpaidWebView build(Context context) {
            return new VpaidWebView(context, client, chromeClient, timeoutController);
        }
    }
}
