/*
 * Drives interstitials through InterstitialAdPool against the stub server. Showing an ad only
 * records an intent for MraidActivity, so loadAndShow builds that activity from the intent and
 * then finishes its page. Tests wait on EventLog conditions that hold once an event has been heard
 * a given number of times. They then check the click, the close paths, the refusal to show before
 * ready and a server-side unit.
 */
package com.belbelix.sdk.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.EventLog;
import com.belbelix.sdk.mraid.MraidActivity;
import com.belbelix.sdk.mraid.WebViewPopup;
import com.belbelix.stub.PageHost;
import com.belbelix.stub.StubAdServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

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
public class InterstitialAdPoolTest {

    @Rule
    public TemporaryFolder creatives = new TemporaryFolder();

    private StubAdServer server;
    private Activity activity;
    private final EventLog callback = new EventLog();
    private final List<String> events = callback.events;

    @Before
    public void setUp() throws Exception {
        PageHost.reset();
        // Creatives are named after the units full, closing and server-full.
        Files.write(creatives.newFile("full.html").toPath(), "<p>full</p>".getBytes(StandardCharsets.UTF_8));
        // Each test has its own ad unit: a unit keeps the handshake of the server it first met.
        Files.write(creatives.newFile("closing.html").toPath(), "<p>closing</p>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(creatives.getRoot(), "server-full.html").toPath(), "<p>server</p>".getBytes(StandardCharsets.UTF_8));
        server = new StubAdServer(creatives.getRoot()).start();
        Belbelix.setServerUrl(server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Loads the ad unit, shows it and lets its page finish loading; returns the full-screen activity. */
    private ActivityController<MraidActivity> loadAndShow(String adUnit, int times) throws Exception {
        // times counts the loads made so far in the test, which is why the close test passes 1, 2
        // and 3.
        final InterstitialAd ad = InterstitialAdPool.load(activity, adUnit, callback);
        PageHost.runUntil(callback.heard("loaded", times));
        ad.showAd();
        // Robolectric records the started activity instead of launching it, so the test reads the
        // intent back.
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MraidActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity to resumed, which is when its page gets created.
        final ActivityController<MraidActivity> shown = Robolectric.buildActivity(MraidActivity.class, intent).setup();
        PageHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Pages accumulate across shows within one test, so the nth show waits for the nth
                // page.
                return PageHost.pages().size() == times;
            }
        });
        // opened is reported only after the page finishes loading.
        PageHost.finishLoading(PageHost.lastPage());
        PageHost.runUntil(callback.heard("opened", times));
        return shown;
    }

    @Test
    public void interstitialLoadsShowsIsClickedAndClosesWithThePopup() throws Exception {
        final ActivityController<MraidActivity> shown = loadAndShow("full", 1);
        assertTrue(shadowOf(PageHost.lastPage()).getLastLoadDataWithBaseURL().data.endsWith("<p>full</p>"));
        PageHost.runUntil(server.served("GET /impression?unit=full", 1));

        PageHost.call(PageHost.lastPage(), "open", "url", "https://example.com/landing");
        PageHost.runUntil(server.served("GET /click?unit=full", 1));
        // The popup resolves the URL, hands it to the browser and closes, which ends the ad.
        WebViewPopup.close();
        PageHost.runUntil(callback.heard("closed", 1));
        // Closing the popup ends the ad and finishes the full-screen activity.
        assertTrue(shown.get().isFinishing());
        assertEquals(Arrays.asList("loaded", "opened", "clicked", "closed"), events);
    }

    @Test
    public void closeButtonMraidCloseAndBackKeyEachCloseTheAd() throws Exception {
        ActivityController<MraidActivity> shown = loadAndShow("closing", 1);
        // First of three close paths, each on a fresh load: the close button here, the page's
        // close command next, then the back key.
        shown.get().findViewById(com.belbelix.sdk.mraid.R.id.close).performClick();
        PageHost.runUntil(callback.heard("closed", 1));
        assertTrue(shown.get().isFinishing());

        shown = loadAndShow("closing", 2);
        PageHost.call(PageHost.lastPage(), "close");
        PageHost.runUntil(callback.heard("closed", 2));
        assertTrue(shown.get().isFinishing());

        shown = loadAndShow("closing", 3);
        shown.get().onBackPressed();
        PageHost.runUntil(callback.heard("closed", 3));
        assertEquals(Arrays.asList("loaded", "opened", "closed", "loaded", "opened", "closed", "loaded", "opened", "closed"), events);
    }

    @Test
    public void showBeforeReadyDoesNothingAndAnEmptyReplyFails() throws Exception {
        final InterstitialAd ad = InterstitialAdPool.load(activity, "no-creative", callback);
        // Showing before the ad is ready starts no activity.
        ad.showAd();
        assertNull(shadowOf(activity).getNextStartedActivity());
        PageHost.runUntil(callback.heard("failed EMPTY", 1));
        // After the load fails, showing still starts nothing, and failed EMPTY is the only event.
        ad.showAd();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Collections.singletonList("failed EMPTY"), events);
    }

    @Test
    public void serverSideInterstitialShowsItsSecondReply() throws Exception {
        loadAndShow("server-full", 1);
        assertTrue(shadowOf(PageHost.lastPage()).getLastLoadDataWithBaseURL().data.endsWith("<p>server</p>"));
        PageHost.runUntil(server.served("GET /impression?unit=server-full", 1));
        // The server-side unit shows what its second ad request returns.
        assertEquals(2, Collections.frequency(server.requests(), "POST /getad"));
    }
}
