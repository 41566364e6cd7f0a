/*
 * Tests MRAIDView directly, with the test class as both view listener and native feature listener;
 * each callback appends a short string to events so order can be asserted. show() attaches a view
 * to the activity's content, waits for its WebView, checks that the bridge script precedes the
 * creative and finishes the load. Tests then issue MRAID commands through PageHost.call and read
 * back the scripts the view evaluated in the page. It also covers URL parsing, exposure math,
 * logging and reflective invocation.
 */
package com.belbelix.sdk.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.belbelix.sdk.mraid.internal.MRAIDLog;
import com.belbelix.sdk.mraid.internal.UrlParser;
import com.belbelix.sdk.mraid.model.ViewBounds;
import com.belbelix.sdk.mraid.reflection.ReflectiveInvoker;
import com.belbelix.sdk.mraid.view.ClosableView;
import com.belbelix.sdk.vast.util.ReflectUtils;
import com.belbelix.stub.PageHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.class)
public class MraidViewTest implements MRAIDViewListener, MRAIDNativeFeatureListener {

    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private ViewGroup root;

    @After
    public void restoreLocale() {
        // Resets the default locale after every test, since the exposure test switches it to
        // German.
        Locale.setDefault(Locale.US);
    }

    @Before
    public void setUp() {
        PageHost.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private WebView show(MRAIDView view) throws Exception {
        // The 320x50 size is what the exposure event later reports as width:320, height:50.
        root.addView(view, new FrameLayout.LayoutParams(320, 50));
        PageHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PageHost.lastPage() != null;
            }
        });
        final WebView page = PageHost.lastPage();
        final String data = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The bridge script must come before the creative's markup.
        assertTrue("the bridge comes first", data.startsWith("<script>") && data.indexOf("var mraid = window.mraid") < data.indexOf("<p>ad</p>"));
        PageHost.finishLoading(page);
        return page;
    }

    /**
     * The size in the last current position sent to the page, as ", width, height)", once the
     * views are laid out.
     */
    private static String currentSizeOnceLaidOut(WebView page) {
        // Runs the pending layout first so the sizes reported are final.
        shadowOf(Looper.getMainLooper()).idle();
        String position = null;
        // The last matching script wins, since it carries the latest position.
        for (String script : PageHost.scripts(page)) {
            if (script.contains("mraid.setCurrentPosition(")) {
                position = script.substring(script.indexOf("mraid.setCurrentPosition("));
            }
        }
        // Example: "mraid.setCurrentPosition(0, 0, 320, 50)" is cut before ')' and split on ", "
        // into four parts, so parts[2] and parts[3] give ", 320, 50)".
        final String[] parts = position.substring(0, position.indexOf(')')).split(", ");
        return ", " + parts[2] + ", " + parts[3] + ")";
    }

    private static String lastScript(WebView page) {
        final List<String> scripts = PageHost.scripts(page);
        // Error events land in the last evaluated script, so resize failures are read here.
        return scripts.get(scripts.size() - 1);
    }

    @Test
    public void loadedPageLearnsItsPlacementAndState() throws Exception {
        // The last argument false makes this an inline placement.
        final WebView page = show(new MRAIDView(activity, "<p>ad</p>", this, this, false));

        // The bridge reaches the page as its asset is, line breaks included.
        final String bridge = new String(Files.readAllBytes(Paths.get("src/main/assets/avo_mraid_bridge.js")), StandardCharsets.UTF_8);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.startsWith("<script>" + bridge + "</script>"));
        final List<String> scripts = PageHost.scripts(page);
        assertTrue(scripts.contains("mraid.setPlacementType('inline');"));
        assertTrue(scripts.contains("mraid.setSupports('sms', false);"));
        assertTrue(scripts.contains("mraid.setCurrentAppOrientation('portrait', false)"));
        // The page hears its default state before the ready event.
        assertTrue(scripts.indexOf("mraid.fireStateChangeEvent('default');") < scripts.indexOf("mraid.fireReadyEvent();"));
        assertEquals("[loaded]", events.toString());

        // A second finished load does not report loaded again.
        PageHost.finishLoading(page);
        assertEquals("loaded once", "[loaded]", events.toString());
    }

    @Test
    public void expandAndCloseMoveThePageAndChangeTheState() throws Exception {
        final MRAIDView view = new MRAIDView(activity, "<p>ad</p>", this, this, false);
        final WebView page = show(view);

        // Expanding puts a ClosableView on top of the content, tells the page it is expanded and
        // reports the full content size.
        assertTrue(PageHost.call(page, "expand"));
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof ClosableView);
        assertTrue(PageHost.scripts(page).contains("mraid.fireStateChangeEvent('expanded');"));
        assertEquals("[loaded, expand]", events.toString());
        assertEquals(", " + root.getWidth() + ", " + root.getHeight() + ")", currentSizeOnceLaidOut(page));

        // The first close returns from expanded to default and puts the page back in its view; a
        // second close hides it.
        PageHost.call(page, "close");
        assertSame(view, page.getParent());
        assertEquals(1, root.getChildCount());
        assertTrue(PageHost.scripts(page).contains("mraid.fireStateChangeEvent('default');"));

        PageHost.call(page, "close");
        assertTrue(PageHost.scripts(page).contains("mraid.fireStateChangeEvent('hidden');"));
        assertEquals("[loaded, expand, close]", events.toString());
    }

    @Test
    public void resizeRulesAndErrors() throws Exception {
        final WebView page = show(new MRAIDView(activity, "<p>ad</p>", this, this, false));

        // Resizing before any properties are set fires an error instead.
        PageHost.call(page, "resize");
        assertEquals("mraid.fireErrorEvent('Resize properties are not set', 'resize');", lastScript(page));

        // Width alone is rejected, because every resize property is required.
        PageHost.call(page, "setResizeProperties", "width", "300");
        assertEquals("mraid.fireErrorEvent('Missing one or more required parameters', 'setResizeProperties');", lastScript(page));

        // A 5000-wide request exceeds the allowed size, so resize fails.
        PageHost.call(page, "setResizeProperties", "width", "5000", "height", "100", "offsetX", "0", "offsetY", "0");
        PageHost.call(page, "resize");
        assertTrue(lastScript(page), lastScript(page).startsWith("mraid.fireErrorEvent('Cannot show the ad within the max allowed size"));

        // A 300x100 request succeeds; the overlay on top gets width 300 and the page is told its
        // size is 300 by 100.
        PageHost.call(page, "setResizeProperties", "width", "300", "height", "100", "offsetX", "0", "offsetY", "0");
        PageHost.call(page, "resize");
        assertTrue(PageHost.scripts(page).contains("mraid.fireStateChangeEvent('resized');"));
        final ViewGroup overlay = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        assertEquals(300, overlay.getLayoutParams().width);
        assertEquals(", 300, 100)", currentSizeOnceLaidOut(page));
    }

    @Test
    public void pageCommandsReachTheListeners() throws Exception {
        final WebView page = show(new MRAIDView(activity, "<p>ad</p>", this, this, false));

        // The space in the URL reaches the listener unchanged.
        PageHost.call(page, "open", "url", "https://example.com/a?b=c d");
        PageHost.call(page, "playVideo", "url", "https://example.com/v.mp4");
        PageHost.call(page, "unload");
        // An unknown command adds no event.
        PageHost.call(page, "noSuchCommand");
        // Only the MRAID scheme is intercepted; an https load is left to the page.
        assertFalse("other schemes are left to the page", shadowOf(page).getWebViewClient()
                .shouldOverrideUrlLoading(page, "https://example.com/"));

        assertEquals("[loaded, open https://example.com/a?b=c d, video https://example.com/v.mp4, unload]", events.toString());
    }

    @Test
    public void exposureIsSentOnceListenedTo() throws Exception {
        final WebView page = show(new MRAIDView(activity, "<p>ad</p>", this, this, false));
        // A decimal comma would split the script's arguments.
        Locale.setDefault(Locale.GERMANY);

        // Exposure events are sent only after the page listens for exposureChange; a second of
        // virtual time lets one go out.
        PageHost.call(page, "addEventListener", "event", "exposureChange");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(lastScript(page), lastScript(page).matches(
                "mraid\\.fireExposureChangeEvent\\(\\d+\\.\\d{6}, \\{x:0, y:\\d+, width:320, height:50\\}, null\\);"));

        // Once the listener is removed, moving the view sends no further scripts.
        PageHost.call(page, "removeEventListener", "event", "exposureChange");
        final int sent = PageHost.scripts(page).size();
        root.getChildAt(0).setTranslationY(10);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(sent, PageHost.scripts(page).size());

        // Clipped to the screen on each side: off screen, wider than the screen, and hidden.
        assertEquals(0f, ExposureTracker.computeExposurePercent(new ViewBounds(-600, 0, 500, 100), 1080, 1920), 0f);
        // Spanning -100 to 1200 on a 1080-wide screen, 1080 of 1300 columns are visible: 100 *
        // 1080 / 1300 ≈ 83.08.
        assertEquals(100f * 1080 / 1300, ExposureTracker.computeExposurePercent(new ViewBounds(-100, 0, 1300, 100), 1080, 1920), 0.01f);
        // A zero-sized view yields 0 rather than a division by zero.
        assertEquals(0f, ExposureTracker.computeExposurePercent(new ViewBounds(0, 0, 0, 0), 1080, 1920), 0f);
    }

    @Test
    public void interstitialIsShownAtOnceAndClosedByItsButton() throws Exception {
        // The last argument true makes this an interstitial, which reports expand right after
        // loaded.
        final MRAIDView view = new MRAIDView(activity, "<p>ad</p>", this, this, true);
        final WebView page = show(view);

        assertTrue(PageHost.scripts(page).contains("mraid.setPlacementType('interstitial');"));
        assertEquals("[loaded, expand]", events.toString());
        PageHost.call(page, "expand");
        // An expand command from an interstitial's page adds no event.
        assertEquals("expanding an interstitial does nothing", "[loaded, expand]", events.toString());

        view.findViewById(R.id.close).performClick();
        assertEquals("[loaded, expand, close]", events.toString());

        // Destroying the view detaches its page.
        view.destroy();
        assertNull(page.getParent());
    }

    @Test
    public void commandUrlsAreParsed() {
        // The command comes from the URL's host, values are URL-decoded (%26 becomes &), and
        // negative numbers are kept as strings.
        final Map<String, String> params = UrlParser.parse("mraid://setResizeProperties?width=300&offsetX=-5&url=a%26b");
        assertEquals("setResizeProperties", params.get("command"));
        assertEquals("-5", params.get("offsetX"));
        assertEquals("a&b", params.get("url"));
        // A URL outside the MRAID scheme gives null even when it carries a command parameter.
        assertNull(UrlParser.parse("https://example.com/?command=close"));
    }

    @Test
    public void mraidLogsReachTheSdkLogger() throws Exception {
        // Debug mode is turned on so the error is logged; the regex strips the prefix up to "] "
        // to compare only the message.
        MRAIDLog.setDebugMode(true);
        MRAIDLog.e("bridge broke", new IllegalStateException());
        assertEquals("bridge broke", ShadowLog.getLogsForTag("Belbelix").get(0).msg.replaceAll(".*\\] ", ""));
        // The reflective calls reach non-public methods as well.
        assertEquals("reached", ReflectiveInvoker.forMethod(this, "notPublic").execute());
        assertEquals("reached", new ReflectUtils.MethodInvoker(this, "notPublic").invoke());
    }

    /**
     * Private and called only by reflection from the test above.
     */
    private String notPublic() {
        return "reached";
    }

    @Override
    public void mraidViewLoaded(MRAIDView mraidView) {
        events.add("loaded");
    }

    @Override
    public void mraidViewExpand(MRAIDView mraidView) {
        events.add("expand");
    }

    @Override
    public void mraidViewClose(MRAIDView mraidView) {
        events.add("close");
    }

    @Override
    public void mraidViewUnload(MRAIDView mraidView) {
        events.add("unload");
    }

    @Override
    public void mraidNativeFeatureCallTel(String url) {
        events.add("tel " + url);
    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
        events.add("calendar " + eventJSON);
    }

    @Override
    public void mraidNativeFeaturePlayVideo(String url) {
        events.add("video " + url);
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        events.add("open " + url);
    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {
        events.add("picture " + url);
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {
        events.add("sms " + url);
    }
}
