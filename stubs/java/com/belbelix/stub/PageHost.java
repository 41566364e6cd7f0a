/*
 * Stand-in for the WebView engine, for tests and the example only: it is not part of the SDK.
 * Robolectric's WebView runs no JavaScript, so this shadow keeps each page the SDK loads and the
 * scripts it sends, and lets the host play the page's part: finish loading, and navigate to the
 * command URLs that the page's mraid object would.
 */
package com.belbelix.stub;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

@Implements(WebView.class)
public class PageHost extends ShadowWebView {

    private static final List<WebView> PAGES = Collections.synchronizedList(new ArrayList<WebView>());
    private static final Map<WebView, List<String>> SCRIPTS = Collections.synchronizedMap(new WeakHashMap<WebView, List<String>>());

    @RealObject
    private WebView page;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        PAGES.add(page);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // The script is only recorded and never runs here, unlike an Android WebView, which
        // evaluates it in the page and passes the result to the callback.
        super.evaluateJavascript(script, callback);
        scripts(page).add(script);
    }

    /** The pages loaded so far, oldest first. */
    public static List<WebView> pages() {
        synchronized (PAGES) {
            return new ArrayList<>(PAGES);
        }
    }

    public static WebView lastPage() {
        final List<WebView> pages = pages();
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    /** The scripts the SDK sent to the page, oldest first. */
    public static List<String> scripts(WebView page) {
        synchronized (SCRIPTS) {
            List<String> scripts = SCRIPTS.get(page);
            if (scripts == null) {
                scripts = Collections.synchronizedList(new ArrayList<String>());
                SCRIPTS.put(page, scripts);
            }
            return scripts;
        }
    }

    /** The page has loaded. */
    public static void finishLoading(WebView page) {
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
    }

    /**
     * The page's mraid object calls a command, as mraid://command?name=value&...
     *
     * @param params names and values, in turn
     */
    public static boolean call(WebView page, String command, String... params) {
        final Uri.Builder url = new Uri.Builder().scheme("mraid").authority(command);
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.appendQueryParameter(params[i], params[i + 1]);
        }
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url.build().toString());
    }

    /**
     * Runs the main looper, as the device would, until the condition holds; fails after ten
     * seconds.
     */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }

    @Resetter
    public static void reset() {
        ShadowWebView.reset();
        PAGES.clear();
        SCRIPTS.clear();
    }
}
