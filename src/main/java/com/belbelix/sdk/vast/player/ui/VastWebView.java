/*
 * A WebView for showing HTML ad resources with scrolling, focus, file and content access and
 * JavaScript dialogs turned off, while JavaScript itself stays enabled. Navigation started by the
 * page is blocked, load failures call the onLoadError hook, and loadResource chooses between
 * loading a network URL and loading the string as inline HTML. A touch listener tells taps from
 * drags and sends taps to the listener set through setOnVastClickListener, falling back to the
 * view's own performClick.
 */
package com.belbelix.sdk.vast.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbelix.sdk.device.StaticDeviceData;

/**
 * VastWebView used for loading html resources if needed
 */
public class VastWebView extends WebView {

    @NonNull
    private final TouchClickDetector touchListener;

    /**
     * Constructor
     *
     * @param context The Context to use.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    public VastWebView(@NonNull final Context context) {
        // The WebView is built on the application context, not the context passed in.
        super(context.getApplicationContext());
        this.setScrollContainer(false);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setFocusableInTouchMode(false);
        this.setWebChromeClient(new JsDialogBlocker());
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setAllowFileAccess(false);
        this.getSettings().setAllowContentAccess(false);

        // Uses the device user agent from StaticDeviceData instead of the WebView default.
        final String userAgent = StaticDeviceData.getInstance(context).getUserAgent();
        this.getSettings().setUserAgentString(userAgent);

        setLayerType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? LAYER_TYPE_HARDWARE
                : LAYER_TYPE_SOFTWARE, null);

        // These two settings exist only from Jelly Bean on, so older versions skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.getSettings().setAllowFileAccessFromFileURLs(false);
            this.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        this.touchListener = new TouchClickDetector();

        // Its onTouch always returns false, so the WebView still handles every touch event itself.
        this.setOnTouchListener(touchListener);

        this.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Both the legacy error callback and HTTP errors funnel into the same hook.
                VastWebView.this.onLoadError();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                VastWebView.this.onLoadError();
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every navigation the page starts, such as a tapped link,
                // so the loaded content stays in place.
                return true;
            }
        });
    }

    /**
     * When a web page fails to load
     */
    protected void onLoadError() {
    }

    @Override
    public void destroy() {
        // Detaches from the parent before destroying so the destroyed WebView is not left in a
        // layout.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        super.destroy();
    }

    /**
     * Load html content to webview either from url or from data
     *
     * @param resource html or url
     */
    public void loadResource(@NonNull String resource) {
        // Only http and https URLs are loaded as pages; any other string is treated as HTML
        // markup.
        if (URLUtil.isNetworkUrl(resource)) {
            loadUrl(resource);
        } else {
            // With a null base URL, relative links in the markup have no page address to resolve
            // against.
            loadDataWithBaseURL(null, resource, "text/html", "utf-8", null);
        }
    }

    /**
     * Sets a {@link android.view.View.OnClickListener} to the VastWebView
     *
     * @param clickListener to set
     */
    public void setOnVastClickListener(@Nullable View.OnClickListener clickListener) {
        this.touchListener.setClickListener(clickListener);
    }

    /**
     * State values: 0 idle, 1 active after a down, 2 moving, 3 finished; only state 2 suppresses
     * the tap on the next up.
     */
    private static class TouchClickDetector implements OnTouchListener {

        @Nullable
        private View.OnClickListener clickListener;
        private float downX;
        private float downY;
        private int state;

        void setClickListener(@Nullable View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(@NonNull View view, @NonNull MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // A down always starts a new gesture, even after a cancelled one.
                    state = /*ACTIVE*/1;
                    break;
                case MotionEvent.ACTION_UP:
                    if (state == /*MOVING*/2) {
                        state = 0;//IDLE
                        // no click
                        return false;
                    }
                    state = 0;
                    // A set listener takes the place of performClick, and returning false still
                    // leaves the up event to the WebView.
                    if (clickListener != null) {
                        clickListener.onClick(view);
                        return false;
                    }
                    return view.performClick();
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // Example: moving 3 px right and 4 px down gives a distance of 5, which is not
                    // under 5, so the gesture becomes a drag; smaller wobbles still count as a
                    // tap.
                    double distanceMoved = Math.sqrt(dx * dx + dy * dy);
                    boolean isClick = distanceMoved < 5;
                    if (isClick) return false;

                    // A long move while the state is neither 1 nor 2 falls through to default and
                    // marks the gesture finished.
                    if (state == /*ACTIVE*/1 || state == /*MOVING*/2) {
                        //MOVING
                        state = 2;
                        return false;
                    }
                // Cancel and every other action end the gesture.
                default:
                    state = 3;//FINISHED
                    break;
            }

            return false;
        }
    }
}
