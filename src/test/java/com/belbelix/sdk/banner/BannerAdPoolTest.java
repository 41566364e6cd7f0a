/*
 * Runs banners end to end under Robolectric against a stub ad server that serves creative files
 * from a temporary folder. PageHost shadows each WebView so a test can wait for pages to appear,
 * finish their loading and send MRAID commands from them. Each test starts from setUp, which
 * resets PageHost, writes the creatives, starts the server, points the SDK at it and places an
 * empty container in a fresh activity. Callbacks are recorded in order by a shared EventLog.
 * Requests the server saw are counted by exact "METHOD /path" strings.
 */
package com.belbelix.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.EventLog;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.HierarchyVisibilityChecker;
import com.belbelix.sdk.mraid.MRAIDView;
import com.belbelix.sdk.network.parsers.MediationResponse;
import com.belbelix.stub.PageHost;
import com.belbelix.stub.StubAdServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.class)
public class BannerAdPoolTest {

    @Rule
    public TemporaryFolder creatives = new TemporaryFolder();

    private StubAdServer server;
    private ActivityController<Activity> activityController;
    private Activity activity;
    private FrameLayout container;
    private final EventLog callback = new EventLog();
    /**
     * Aliases the callback's own list, so assertions read exactly what the callback recorded, in
     * order.
     */
    private final List<String> events = callback.events;

    @Before
    public void setUp() throws Exception {
        PageHost.reset();
        // The creatives are named after the ad units the tests load; a unit with no file, such as
        // no-creative, gets no creative.
        Files.write(creatives.newFile("banner-unit.html").toPath(), "<p>ad</p>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(creatives.getRoot(), "server-banner.html").toPath(), "<p>server ad</p>".getBytes(StandardCharsets.UTF_8));
        // The server is started before its URL is handed to the SDK, and tearDown stops it after
        // every test.
        server = new StubAdServer(creatives.getRoot()).start();
        Belbelix.setServerUrl(server.url());
        // setup() takes the activity to resumed, so the later pause().resume() acts on a running
        // screen.
        activityController = Robolectric.buildActivity(Activity.class).setup();
        activity = activityController.get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a PageHost.runUntil condition that holds once exactly count pages exist; pages
     * accumulate within a test, so pages(2) means a second page has appeared.
     */
    private Callable<Boolean> pages(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PageHost.pages().size() == count;
            }
        };
    }

    /**
     * Counts exact matches only, so a request string must be spelled as the server records it.
     */
    private static int count(List<String> list, String item) {
        return Collections.frequency(list, item);
    }

    @Test
    public void bannerLoadsShowsRefreshesAndIsClicked() throws Exception {
        // The returned ad is kept so the final assertion can show the pool hands back this same
        // instance.
        final BannerAd ad = BannerAdPool.load(activity, "banner-unit", container, BannerSize.BANNER_SIZE_320x50, callback);

        PageHost.runUntil(pages(1));
        final WebView page = PageHost.lastPage();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.endsWith("<p>ad</p>"));
        // Finishing the page load is what lets the banner report loaded and then opened.
        PageHost.finishLoading(page);

        assertTrue(container.getChildAt(0) instanceof MRAIDView);
        // The impression request is sent asynchronously, so the test waits for it before checking
        // the events.
        PageHost.runUntil(server.served("GET /impression?unit=banner-unit", 1));
        assertEquals(java.util.Arrays.asList("loaded", "opened"), events);
        assertTrue(PageHost.scripts(page).contains("mraid.fireStateChangeEvent('default');"));

        // The reply's interval, 30 s, brings the next ad.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        // The refresh builds a new page, which must also finish loading to count as shown.
        PageHost.runUntil(pages(2));
        PageHost.finishLoading(PageHost.lastPage());
        PageHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(server.requests(), "GET /impression?unit=banner-unit") == 2;
            }
        });
        // Two ad requests but a single handshake: the refresh asks for a new ad without repeating
        // the handshake.
        assertEquals(2, count(server.requests(), "POST /getad"));
        assertEquals(1, count(server.requests(), "POST /handshake"));
        // The new page's parent is the container's only child, so the old view was swapped out
        // rather than stacked.
        assertSame("the new ad replaced the old one", container.getChildAt(0), PageHost.lastPage().getParent());
        assertEquals(1, container.getChildCount());

        // The page's open command must both start a browser intent for the URL and report a click
        // to the server.
        PageHost.call(PageHost.lastPage(), "open", "url", "https://example.com/landing");
        final Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/landing", browser.getDataString());
        PageHost.runUntil(server.served("GET /click?unit=banner-unit", 1));
        // Each shown ad adds loaded and opened, and the click adds clicked after the second pair.
        assertEquals(java.util.Arrays.asList("loaded", "opened", "loaded", "opened", "clicked"), events);

        // Back in the app after the click, the banner reloads at once.
        activityController.pause().resume();
        // Coming back to the app after the click loads a third page without waiting 30 s, with a
        // third ad request.
        PageHost.runUntil(pages(3));
        assertEquals(3, count(server.requests(), "POST /getad"));

        // Loading the same unit again returns the existing banner instead of creating another.
        assertSame(ad, BannerAdPool.load(activity, "banner-unit", container, BannerSize.BANNER_SIZE_320x50, callback));
    }

    @Test
    public void commandsAreTriedInOrderUntilAnAdapterLoads() throws Exception {
        // Built directly, bypassing the pool and the server, so mediation replies can be fed in by
        // hand.
        final BannerAdImpl banner = new BannerAdImpl(activity, container, "ordered-unit", BannerSize.BANNER_SIZE_320x50,
                new AutoRefreshController(), new HierarchyVisibilityChecker(),
                AdUnitStorage.getInstance("ordered-unit", AdType.BANNER));
        banner.setCallback(callback);
        // Three commands: a client-side one naming an ad network, a SHOW with no html, and a SHOW
        // with html.
        final String client = "{\"type\":\"CLIENT\",\"adNetworkId\":\"absent-network\"}";
        final String noHtml = "{\"type\":\"SHOW\"}";
        final String show = "{\"type\":\"SHOW\",\"html\":\"<p>third</p>\"}";

        // Neither the network command nor the SHOW without html loads, so the third command's
        // markup is what reaches the page.
        banner.loadMediationSuccess(new MediationResponse.Builder("{\"status\":\"OK\",\"handshake\":{},\"commands\":["
                + client + "," + noHtml + "," + show + "]}").build());
        PageHost.runUntil(pages(1));
        assertTrue(shadowOf(PageHost.lastPage()).getLastLoadDataWithBaseURL().data.endsWith("<p>third</p>"));

        // With no command able to load, the banner fails with ERROR; the first page never finished
        // loading, so no loaded event comes before it.
        banner.loadMediationSuccess(new MediationResponse.Builder("{\"status\":\"OK\",\"handshake\":{},\"commands\":["
                + client + "," + noHtml + "]}").build());
        assertEquals(Collections.singletonList("failed ERROR"), events);
    }

    @Test
    public void serverSideBannerLoadsThroughItsSecondCall() throws Exception {
        // This unit uses the 300x50 size, one of the sizes the pool accepts.
        BannerAdPool.load(activity, "server-banner", container, BannerSize.BANNER_SIZE_300x50, callback);

        PageHost.runUntil(pages(1));
        assertTrue(shadowOf(PageHost.lastPage()).getLastLoadDataWithBaseURL().data.endsWith("<p>server ad</p>"));
        PageHost.finishLoading(PageHost.lastPage());

        PageHost.runUntil(server.served("GET /impression?unit=server-banner", 1));
        // The server-side banner needs two ad requests before its creative is shown.
        assertEquals(2, count(server.requests(), "POST /getad"));
        assertEquals("loaded", events.get(0));
    }

    @Test
    public void emptyReplyFailsTheBanner() throws Exception {
        BannerAdPool.load(activity, "no-creative", container, BannerSize.BANNER_SIZE_320x50, callback);

        // The failure arrives asynchronously, so the test waits for any event at all.
        PageHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        assertEquals(Collections.singletonList("failed EMPTY"), events);
        // A failed load leaves the container empty.
        assertEquals(0, container.getChildCount());
    }

    @Test(expected = IllegalArgumentException.class)
    public void sizeOutsideTheSixIsRefused() {
        // The interstitial size is refused with IllegalArgumentException when load is called.
        BannerAdPool.load(activity, "banner-unit", container, BannerSize.BANNER_SIZE_INTERSTITIAL, callback);
    }
}
