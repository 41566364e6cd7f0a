/*
 * Opens a link in a hidden full-screen WebView popup and lets the page run its redirects there. It
 * then closes the popup and hands the URL the page settles on to an external ACTION_VIEW Intent.
 * One popup at a time is held in a static field, which show replaces and close clears. Closing
 * dismisses the window, which runs the dismiss listener given to show, and a load error closes it
 * with no hand-off.
 */
package com.belbelix.sdk.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belbelix.sdk.device.StaticDeviceData;
import com.belbelix.sdk.mraid.internal.MRAIDLog;

public final class WebViewPopup {

    @Nullable
    private static PopupWindow popupWindow;

    @SuppressLint("SetJavaScriptEnabled")
    public static void show(@NonNull final Activity activity, @NonNull String url, @Nullable Integer animationStyle,
                            @Nullable PopupWindow.OnDismissListener onDismissListener) {

        // Nothing is shown for a finishing Activity, and an earlier popup is closed first so the
        // static field tracks only the new one.
        if (activity.isFinishing()) {
            return;
        }

        if (popupWindow != null) {
            close();
        }
        final View rootView = activity.getWindow().getDecorView();

        final RelativeLayout layout = new RelativeLayout(activity);
        layout.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout webViewWrapper = new RelativeLayout(activity);
        layout.addView(webViewWrapper, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The one-pixel padding over a white background draws a white border around the WebView.
        webViewWrapper.setPadding(1, 1, 1, 1);
        webViewWrapper.setBackgroundColor(Color.WHITE);
        final WebView webView = new WebView(activity);
        webViewWrapper.addView(webView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams adViewLayout =
                (RelativeLayout.LayoutParams) webView.getLayoutParams();
        adViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(
                StaticDeviceData.getInstance(activity).getUserAgent());
        webView.setWebChromeClient(new MRAIDWebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            // pending is true until a page starts, redirected marks a navigation begun after a
            // page started, and opened blocks a second hand-off. With one redirect, A starts
            // (pending false), the jump to B sets redirected, A's finish only clears it, and B's
            // finish opens B externally.
            boolean pending = true;
            boolean redirected = false;
            boolean opened = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!this.redirected) {
                    this.pending = true;
                }
                // The first finish with no redirect in between closes the popup and opens that URL
                // outside the app.
                if ((!this.pending) || this.redirected || this.opened) {
                    this.redirected = false;
                } else {
                    WebViewPopup.close();
                    WebViewPopup.openUrl(activity, url);
                    this.opened = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                this.pending = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                close();
            }

            @Override
            public boolean shouldOverrideUrlLoading(@NonNull WebView view, String url) {
                MRAIDLog.d(String.format("in webview %s loaded url %s", webView.getClass().getCanonicalName(), url));
                // Every navigation loads in this same WebView; one that comes after a page has
                // started counts as a redirect.
                if (!this.pending) {
                    this.redirected = true;
                }
                this.pending = false;
                view.loadUrl(url);
                return true;
            }
        });

        try {
            popupWindow = new PopupWindow(layout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (animationStyle != null) {
                popupWindow.setAnimationStyle(animationStyle);
            }
            popupWindow.setOnDismissListener(onDismissListener);
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            // If the popup cannot be created or shown, the error is only logged and the WebView
            // still loads the URL.
            MRAIDLog.e("WebView creation failed!", e);
        }
        // The layout is hidden, so the page loads unseen while the popup spans the screen.
        layout.setVisibility(View.INVISIBLE);
        MRAIDLog.d(String.format("in webview %s loaded url %s", webView.getClass().getCanonicalName(), url));
        webView.loadUrl(url);
    }

    /**
     * Dismisses only a window that is showing, then clears the field so the next show starts
     * fresh; exceptions are logged rather than thrown.
     */
    public static void close() {
        try {
            if (popupWindow == null) {
                return;
            }

            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            popupWindow = null;
        } catch (Exception e) {
            MRAIDLog.e("Close WebView error!", e);
        }
    }

    private static void openUrl(@NonNull Context context, @NonNull String url) {
        try {
            // The URL goes to whatever app handles ACTION_VIEW for it; if none can, the exception
            // is logged at debug level and nothing opens.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
        } catch (Exception e) {
            MRAIDLog.d(String.format("May be used wrong URL [%s], exception: %s", url,
                    e.toString()));
        }
    }
}
