/*
 * Drives one MRAID creative through the states loading, default, expanded, resized and hidden. The
 * bridge script is fetched first, then the page is loaded with the bridge inlined. onPageLoaded
 * initializes the page and moves it from loading to default. Page commands arrive as scheme URLs,
 * which the driver turns into the MraidActions calls here; expand and resize move the web view
 * into an overlay over the Activity's content, and every state change resends the placement. The
 * driver targets either the main web view or a two-part expand's second page, and destroy ends all
 * work, with most entry points then returning early.
 */
package com.belbelix.sdk.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.belbelix.sdk.device.StaticDeviceData;
import com.belbelix.sdk.mraid.device.AudioVolumeObserver;
import com.belbelix.sdk.mraid.internal.MRAIDLog;
import com.belbelix.sdk.mraid.internal.OrientationInfo;
import com.belbelix.sdk.mraid.internal.UrlParser;
import com.belbelix.sdk.mraid.model.OrientationProperties;
import com.belbelix.sdk.mraid.model.ResizeProperties;
import com.belbelix.sdk.mraid.model.ViewBounds;
import com.belbelix.sdk.mraid.view.ClosableView;
import com.belbelix.sdk.mraid.view.ResizeLayoutHelper;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.http.HttpClient;

import java.io.IOException;
import java.util.Map;

/**
 * Renders an MRAID creative: the page runs in an MraidWebView with the mraid bridge; its commands
 * come back through MraidJsDriver and the native side sends it its state, placement, supports,
 * viewability, exposure and volume. An interstitial shows the page in a closable view; an inline
 * ad can expand over its Activity or resize within it.
 */
@SuppressLint("ViewConstructor")
public class MRAIDView extends FrameLayout implements MraidActions, ExposureTracker.ExposureListener,
        AudioVolumeObserver.VolumeListener, ConfigChangeReceiver.OrientationListener,
        ClosableView.CloseListener {

    /**
     * Loaded through ContentLoader before any creative page.
     */
    static final String BRIDGE_URL = "file:///android_asset/avo_mraid_bridge.js";

    /**
     * These names are sent to the page as they are through fireStateChangeEvent.
     */
    private static final String STATE_LOADING = "loading";
    private static final String STATE_DEFAULT = "default";
    private static final String STATE_EXPANDED = "expanded";
    private static final String STATE_RESIZED = "resized";
    private static final String STATE_HIDDEN = "hidden";

    /**
     * Interval at which ExposureTracker measures the view.
     */
    private static final long EXPOSURE_INTERVAL_MILLIS = 200;

    @NonNull
    private final Activity activity;
    @NonNull
    private final String html;
    @NonNull
    private final MRAIDNativeFeatureListener nativeFeatureListener;
    @NonNull
    private final MRAIDViewListener viewListener;
    private final boolean isInterstitial;

    @NonNull
    private final MraidJsDriver driver;
    @NonNull
    private final MraidWebView webView;
    @NonNull
    private final ExposureTracker exposureTracker;
    @NonNull
    private final AudioVolumeObserver volumeObserver;
    @NonNull
    private final ConfigChangeReceiver configChangeReceiver;
    @NonNull
    private final Loader loader = new Loader("MRAIDView");

    /**
     * Changed only in onPageLoaded and setState. While it is loading, placement and orientation
     * updates are held back because the page is not initialized yet.
     */
    @NonNull
    private String state = STATE_LOADING;
    /**
     * Null until the bridge load completes; loadPage runs only after that.
     */
    @Nullable
    private String bridge;
    /**
     * Non-null only during a two-part expand, while the driver targets it.
     */
    @Nullable
    private MraidWebView expandedWebView;
    /**
     * Holds the web view while expanded or resized, over the Activity's content.
     */
    @Nullable
    private ClosableView overlay;
    /**
     * Set by the page; resize refuses to act until it has been set.
     */
    @Nullable
    private ResizeProperties resizeProperties;
    /**
     * Restored by removeOverlay and destroy, so an orientation the page forces does not outlast
     * the expanded display or the view.
     */
    private final int initialOrientation;
    /**
     * Once set, it stays set; entry points check it and return.
     */
    private boolean destroyed;

    public MRAIDView(@NonNull Activity activity, @NonNull String html,
            @NonNull MRAIDNativeFeatureListener nativeFeatureListener,
            @NonNull MRAIDViewListener viewListener, boolean isInterstitial) {
        super(activity);
        this.activity = activity;
        this.html = html;
        this.nativeFeatureListener = nativeFeatureListener;
        this.viewListener = viewListener;
        this.isInterstitial = isInterstitial;
        // Read before the page can request an orientation change.
        initialOrientation = activity.getRequestedOrientation();

        // The driver exists before the web view, so the web view's URL handler can forward
        // commands to it; setWebView then links the two.
        driver = new MraidJsDriver(this);
        webView = createWebView();
        driver.setWebView(webView);
        exposureTracker = new ExposureTracker(EXPOSURE_INTERVAL_MILLIS, getResources().getDisplayMetrics());
        volumeObserver = new AudioVolumeObserver(activity);
        configChangeReceiver = new ConfigChangeReceiver(this);
        // Registered here and unregistered only in destroy.
        configChangeReceiver.register(activity);

        // An interstitial's close button reaches close() through this view's CloseListener; an
        // inline ad shows the bare web view.
        if (isInterstitial) {
            final ClosableView closableView = new ClosableView(activity);
            closableView.addContent(webView);
            closableView.setListener(this);
            addView(closableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        // The page gets the bridge first, read from the assets off the UI thread.
        final ContentLoader bridgeLoader = new ContentLoader(activity, new HttpClient(), BRIDGE_URL);
        loader.startLoading(bridgeLoader, new LoadCallback() {
            @Override
            public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
                // The bridge must be stored before loadPage, which inlines it.
                bridge = bridgeLoader.getContent();
                loadPage(webView, MRAIDView.this.html);
            }

            @Override
            public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
                super.onLoadError(loadable, e);
                // Without the bridge the page cannot reach the SDK, so after logging, the host is
                // asked to unload.
                unload();
            }
        });
    }

    @NonNull
    @SuppressLint("SetJavaScriptEnabled")
    private MraidWebView createWebView() {
        final MraidWebView view = new MraidWebView(activity);
        view.getSettings().setJavaScriptEnabled(true);
        // Uses the same user agent as the SDK's other requests.
        view.getSettings().setUserAgentString(StaticDeviceData.getInstance(activity).getUserAgent());
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setWebChromeClient(new MRAIDWebChromeClient());
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs in the bridge's scheme are commands, and returning true keeps the web view
                // from navigating to them. Any other URL returns false and is loaded by the web
                // view itself.
                if (url != null && url.startsWith(UrlParser.SCHEME + ":")) {
                    driver.handleCommand(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The cast holds because this client is installed only on MraidWebView instances
                // made here.
                onPageLoaded((MraidWebView) view);
            }
        });
        return view;
    }

    private void loadPage(@NonNull MraidWebView view, @NonNull String content) {
        // The bridge script comes before the creative, so mraid exists when the creative's scripts
        // run.
        view.loadDataWithBaseURL(null, "<script>" + bridge + "</script>" + content, "text/html", "UTF-8", null);
    }

    /**
     * Tells the page everything it needs once, then reports it loaded; an interstitial is shown at
     * once.
     */
    @UiThread
    private void onPageLoaded(@NonNull MraidWebView view) {
        // True when the finished page is a two-part expand's second page.
        final boolean secondPage = view == expandedWebView;
        // Ignores reports after destroy, from a web view that is no longer current, and from the
        // main view once it has left loading. For example, a second page-finished report from the
        // main page is ignored because the state is already default.
        if (destroyed || !secondPage && (view != webView || !STATE_LOADING.equals(state))) {
            return;
        }
        driver.setLogLevel(MRAIDLog.getLevel());
        driver.setPlacementType(isInterstitial ? "interstitial" : "inline");
        driver.setSupportedFeatures();
        sendPlacement();
        driver.setOrientationProperties(OrientationProperties.createDefault());
        // A second page starts out expanded, because the ad is already expanded.
        driver.fireStateChangeEvent(secondPage ? STATE_EXPANDED : STATE_DEFAULT);
        driver.fireReadyEvent();
        // A second page changes no state and notifies no host; the expand already did both.
        if (secondPage) {
            return;
        }
        state = STATE_DEFAULT;
        // Reports whether this view and its ancestors are shown right now; a banner that is not
        // attached yet reports false.
        driver.fireViewableChangeEvent(isShown());
        viewListener.mraidViewLoaded(this);
        if (isInterstitial) {
            // An interstitial asks the host to show it at once, without the page calling expand.
            viewListener.mraidViewExpand(this);
        }
    }

    @NonNull
    private MraidWebView driverWebView() {
        // Lifecycle calls go to whichever web view the driver currently targets.
        return expandedWebView != null ? expandedWebView : webView;
    }

    private void sendPlacement() {
        // While expanded or resized, the overlay's geometry is reported instead of this view's.
        final View current = overlay != null ? overlay : this;
        driver.executeJs(ScreenLayout.create(activity, contentRoot(), this, current).buildPlacementScript());
        driver.executeJs(OrientationInfo.fromActivity(activity).buildScript());
    }

    @NonNull
    private ViewGroup contentRoot() {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The banner is attached only once loaded, so the placement is sent again once laid out.
        if (!destroyed && !STATE_LOADING.equals(state)) {
            sendPlacement();
        }
    }

    public void onResume() {
        if (destroyed) {
            return;
        }
        driverWebView().onResume();
        // Reports viewable on every resume, without checking isShown.
        driver.fireViewableChangeEvent(true);
    }

    public void onPause() {
        if (destroyed) {
            return;
        }
        driverWebView().onPause();
        driver.fireViewableChangeEvent(false);
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        // Set first, so removeOverlay below skips re-adding the web view, and later callbacks see
        // the view as destroyed.
        destroyed = true;
        loader.release();
        exposureTracker.stop();
        volumeObserver.stopObserving();
        configChangeReceiver.unregister(activity);
        // Also destroys a two-part expand's second page.
        removeOverlay();
        // removeOverlay restores the orientation only when an overlay exists; this covers the case
        // without one.
        activity.setRequestedOrientation(initialOrientation);
        webView.destroy();
    }

    // ----------------------------------------------------------------------------------------
    // MraidActions
    // ----------------------------------------------------------------------------------------

    @Override
    public void expand(@Nullable String url) {
        // Only an inline ad in the default or resized state expands; a call in any other state is
        // ignored.
        if (isInterstitial || !(STATE_DEFAULT.equals(state) || STATE_RESIZED.equals(state))) {
            return;
        }
        // From resized, the resize overlay is taken down first, which puts the web view back here
        // before it moves to the new overlay.
        removeOverlay();
        if (url == null) {
            // With no URL, the same page moves full screen.
            showOverlay(webView, new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            // Two-part expand: the URL's page is shown in a web view of its own.
            final MraidWebView second = createWebView();
            // From here on, the driver's events go to the second page.
            expandedWebView = second;
            driver.setWebView(second);
            showOverlay(second, new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            final ContentLoader contentLoader = new ContentLoader(activity, new HttpClient(), url);
            loader.startLoading(contentLoader, new LoadCallback() {
                @Override
                public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
                    // The content is used only if this page is still current. A close before the
                    // fetch completes destroys the page and clears the field, so late content is
                    // dropped.
                    if (second == expandedWebView && contentLoader.getContent() != null) {
                        loadPage(second, contentLoader.getContent());
                    }
                }
            });
        }
        // The state and placement go to the driver's current web view, which for a two-part expand
        // is the second page.
        setState(STATE_EXPANDED);
        viewListener.mraidViewExpand(this);
    }

    @Override
    public void close() {
        // Expanded or resized returns to default and puts the page back into this view.
        if (STATE_EXPANDED.equals(state) || STATE_RESIZED.equals(state)) {
            removeOverlay();
            setState(STATE_DEFAULT);
        } else if (STATE_DEFAULT.equals(state)) {
            // An inline ad becomes hidden, while an interstitial keeps the default state; the host
            // is told in both cases. A close while loading or hidden does nothing.
            if (!isInterstitial) {
                setState(STATE_HIDDEN);
            }
            viewListener.mraidViewClose(this);
        }
    }

    @Override
    public void unload() {
        // Only notifies the host; nothing is torn down here.
        viewListener.mraidViewUnload(this);
    }

    @Override
    public void resize() {
        if (isInterstitial || !(STATE_DEFAULT.equals(state) || STATE_RESIZED.equals(state))) {
            return;
        }
        // The page must set resize properties first; otherwise the error goes back to the page,
        // naming the action.
        if (resizeProperties == null) {
            driver.fireErrorEvent("Resize properties are not set", "resize");
            return;
        }
        try {
            // Position and maximum size are measured from this view before any overlay is removed.
            final ScreenLayout layout = ScreenLayout.create(activity, contentRoot(), this, this);
            // Invalid properties throw MraidActionException before removeOverlay runs, so the
            // current display is left unchanged.
            final ViewGroup.MarginLayoutParams params = ResizeLayoutHelper.createLayoutParams(activity,
                    resizeProperties, layout.getCurrentPosition().getRect(), layout.getMaxSize().getRect());
            removeOverlay();
            // The page keeps running in the same web view; only its parent moves.
            showOverlay(webView, params);
            setState(STATE_RESIZED);
        } catch (MraidActionException e) {
            driver.fireErrorEvent(e.getMessage(), e.getAction());
        }
    }

    @Override
    public void open(String url) {
        // This call and the three like it pass the page's request to the host unchanged.
        nativeFeatureListener.mraidNativeFeatureOpenBrowser(url);
    }

    @Override
    public void playVideo(String url) {
        nativeFeatureListener.mraidNativeFeaturePlayVideo(url);
    }

    @Override
    public void storePicture(String url) {
        nativeFeatureListener.mraidNativeFeatureStorePicture(url);
    }

    @Override
    public void createCalendarEvent(String eventJSON) {
        nativeFeatureListener.mraidNativeFeatureCreateCalendarEvent(eventJSON);
    }

    @Override
    public void onSetResizeProperties(@NonNull ResizeProperties properties) {
        // Only stored; applied when the page next calls resize.
        resizeProperties = properties;
    }

    @Override
    public void onSetExpandProperties(Map<String, String> params) {
        // An expanded ad always fills the Activity, with the SDK's close button.
    }

    @Override
    public void onSetOrientationProperties(Map<String, String> params) {
        final String allow = params.get("allowOrientationChange");
        final String force = params.get("forceOrientation");
        // A missing allowOrientationChange means true, and a missing forceOrientation means
        // "none". For example, {"forceOrientation":"landscape"} gives allow true and force
        // landscape. Any allow value other than "true" in any letter case parses as false.
        final OrientationProperties properties = new OrientationProperties(
                allow == null || Boolean.parseBoolean(allow), force == null ? "none" : force);
        driver.setOrientationProperties(properties);
        // Applied to the Activity only while the ad covers it; an inline ad in default or resized
        // only sends the properties to the page.
        if (isInterstitial || STATE_EXPANDED.equals(state)) {
            activity.setRequestedOrientation(properties.getOrientation());
        }
    }

    @Override
    public void onAddEventListener(String event) {
        if ("exposureChange".equals(event)) {
            // The target is chosen when the page subscribes: the overlay if one is shown,
            // otherwise this view.
            exposureTracker.setTarget(overlay != null ? overlay : this, this);
            exposureTracker.start();
        } else if ("audioVolumeChange".equals(event)) {
            // This view receives onVolumeChanged and passes it to the page.
            volumeObserver.startObserving(this);
        }
    }

    @Override
    public void onRemoveAllEventListeners(String event) {
        if ("exposureChange".equals(event)) {
            // Stops only when the page removes every listener for the event.
            exposureTracker.stop();
        } else if ("audioVolumeChange".equals(event)) {
            volumeObserver.stopObserving();
        }
    }

    // ----------------------------------------------------------------------------------------
    // Event sources
    // ----------------------------------------------------------------------------------------

    @Override
    public void onExposureChanged(float exposurePercent, @NonNull ViewBounds exposedBounds) {
        // Goes to the driver's current web view.
        driver.fireExposureChangeEvent(exposurePercent, exposedBounds);
    }

    @Override
    public void onVolumeChanged(float deviceVolumePercentage) {
        driver.fireAudioVolumeChangeEvent(deviceVolumePercentage);
    }

    @Override
    public void onOrientationChange(@NonNull String orientationName) {
        // A rotation resends the placement once the page is past loading.
        if (!destroyed && !STATE_LOADING.equals(state)) {
            sendPlacement();
        }
    }

    @Override
    public void onCloseClicked() {
        // An overlay's or an interstitial's close button takes the same path as the page's own
        // close call.
        close();
    }

    // ----------------------------------------------------------------------------------------
    // Expanded and resized display
    // ----------------------------------------------------------------------------------------

    private void setState(@NonNull String state) {
        this.state = state;
        // The page always hears the new state; the placement is skipped after destroy.
        driver.fireStateChangeEvent(state);
        if (!destroyed) {
            sendPlacement();
        }
    }

    private void showOverlay(@NonNull MraidWebView view, @NonNull ViewGroup.MarginLayoutParams params) {
        // A view can have only one parent, so the web view is detached from this view or an older
        // overlay first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // A new ClosableView for each display, with this view as its close listener.
        overlay = new ClosableView(activity);
        overlay.setListener(this);
        overlay.addContent(view);
        overlay.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // setState sends the placement before the overlay is laid out, so it is sent again.
                if (v == overlay && !destroyed
                        && (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom)) {
                    sendPlacement();
                }
            }
        });
        // Converting to this class's FrameLayout params keeps the width, height and margins, which
        // place a resized overlay within the content root.
        contentRoot().addView(overlay, new LayoutParams(params));
    }

    /**
     * Puts the page back into this view and drops the second page of a two-part expand.
     */
    private void removeOverlay() {
        if (overlay == null) {
            return;
        }
        // The web view is detached from the overlay first, so it can be added back to this view
        // below.
        overlay.removeAllViews();
        contentRoot().removeView(overlay);
        overlay = null;
        // The second page is destroyed, and the driver is pointed back at the main page.
        if (expandedWebView != null) {
            expandedWebView.destroy();
            expandedWebView = null;
            driver.setWebView(webView);
        }
        // The main web view is re-added only when it has no parent and the view is not destroyed.
        if (webView.getParent() == null && !destroyed) {
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The orientation is restored on every exit from expanded or resized.
        activity.setRequestedOrientation(initialOrientation);
    }

    /**
     * A failed or canceled load is only logged.
     */
    private abstract static class LoadCallback implements Loader.Callback {

        @Override
        public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
        }

        @Override
        public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
            MRAIDLog.e("MRAID content failed to load", e);
        }
    }
}
