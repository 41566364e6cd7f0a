/*
 * Routes a WebView's JavaScript console output and dialog calls into MRAIDLog. It suppresses every
 * alert, confirm and prompt by cancelling it, so no native dialog appears over the ad.
 */
package com.belbelix.sdk.mraid;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belbelix.sdk.mraid.internal.MRAIDLog;

public class MRAIDWebChromeClient extends WebChromeClient {

    /**
     * Cancelling answers the page's dialog call at once, with false for confirm and null for
     * prompt; returning true tells the WebView the dialog was handled.
     */
    private static boolean cancelJsResult(@NonNull JsResult result) {
        result.cancel();
        return true;
    }

    @Override
    public boolean onConsoleMessage(@Nullable ConsoleMessage consoleMessage) {
        // Returning true marks the message handled, and messages containing Uncaught
        // ReferenceError are dropped unlogged; a missing message returns false so the WebView
        // applies its default handling.
        if (consoleMessage != null && consoleMessage.message() != null) {
            if (!consoleMessage.message().contains("Uncaught ReferenceError")) {
                MRAIDLog.v("JS.console(" +
                        consoleMessage.message() +
                        (consoleMessage.sourceId() == null ? "" : " at " + consoleMessage.sourceId()) +
                        ":" + consoleMessage.lineNumber() + ")");
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, @NonNull JsResult result) {
        MRAIDLog.d("JS.alert(" + message + ")");
        return cancelJsResult(result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, @NonNull JsResult result) {
        MRAIDLog.d("JS.confirm(" + message + ")");
        return cancelJsResult(result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, @NonNull JsPromptResult result) {
        MRAIDLog.d("JS.prompt(" + message + ")");
        return cancelJsResult(result);
    }
}
