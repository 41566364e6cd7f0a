/*
 * Suppresses JavaScript alert, confirm and prompt dialogs in a WebView by cancelling each pending
 * result.
 */
package com.belbelix.sdk.vast.player.ui;

import android.support.annotation.NonNull;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Class that will prevent javascript dialog windows in a WebView to appear
 */
public class JsDialogBlocker extends WebChromeClient {

    /**
     * Returning true tells the WebView the dialog was handled, so none is shown; cancel makes
     * confirm return false and prompt return null in the page.
     */
    private static boolean cancelJsDialog(@NonNull JsResult result) {
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, @NonNull JsResult result) {
        return cancelJsDialog(result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, @NonNull JsResult result) {
        return cancelJsDialog(result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, @NonNull JsPromptResult result) {
        return cancelJsDialog(result);
    }
}
