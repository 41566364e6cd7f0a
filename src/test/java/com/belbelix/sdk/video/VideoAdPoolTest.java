/*
 * Drives whole video ad sessions end to end against a local HTTP ad server and a WebView shadow
 * that records loaded pages and the scripts sent to them. Each test loads an ad unit through
 * VideoAdPool, waits for the loaded callback, shows the ad, and then builds the started
 * VastActivity from the recorded intent. Time moves forward only when the main looper is idled,
 * directly or through PageHost.runUntil, which idles repeatedly until a callback event or a served
 * request appears or ten seconds pass. Assertions read tracking requests as logged request lines,
 * the order of callback events, and whether the activity is finishing.
 */
package com.belbelix.sdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.EventLog;
import com.belbelix.sdk.video.vast.VastActivity;
import com.belbelix.sdk.vpaid.VpaidJavascriptInterface;
import com.belbelix.stub.PageHost;
import com.belbelix.stub.StubAdServer;
import com.belbelix.stub.VideoDevice;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.class)
public class VideoAdPoolTest {

    /**
     * Created fresh for each test; its request log is what every tracking assertion reads.
     */
    private StubAdServer server;
    private Activity activity;
    /**
     * Records callback events as strings such as "loaded" or "failed ERROR"; events is the list it
     * fills, and each test compares it at the end.
     */
    private final EventLog callback = new EventLog();
    private final List<String> events = callback.events;

    @Before
    public void setUp() throws Exception {
        // Drops pages and scripts kept from earlier tests, so lastPage and scripts refer only to
        // this test's WebView.
        PageHost.reset();
        // Serves the creatives folder on a free local port, and the SDK is pointed at it before
        // any ad is loaded.
        server = new StubAdServer(new File("stubs/creatives").getAbsoluteFile()).start();
        Belbelix.setServerUrl(server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's part: the stand-in's media plays as a 20 s video, a few ms longer than declared.
        VideoDevice.mediaPlays(server.url() + "creatives/video.mp4", 20040);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Loads the unit, waits for loaded, shows the ad and checks that showing starts VastActivity;
     * the activity is then built from that intent, because Robolectric only records the start.
     */
    private ActivityController<VastActivity> loadAndShow(String adUnit) throws Exception {
        final VideoAd ad = VideoAdPool.load(activity, adUnit, true, callback);
        PageHost.runUntil(callback.heard("loaded", 1));
        ad.showAd();
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VastActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VastActivity.class, intent).setup();
    }

    @Test
    public void videoPlaysToTheEndWithItsTrackingsAndCloses() throws Exception {
        final ActivityController<VastActivity> shown = loadAndShow("video");
        // The video view's surface is reported ready here, and the opened callback and impression
        // requests are awaited only after that.
        VideoDevice.surfaceReady((SurfaceView) shown.get().findViewById(R.id.avo_video_vast_surface));
        PageHost.runUntil(callback.heard("opened", 1));
        // Two impressions are expected: the VAST document's own tracking URL and the server's
        // impression callback for the unit.
        PageHost.runUntil(server.served("GET /track?event=impression", 1));
        PageHost.runUntil(server.served("GET /impression?unit=video", 1));

        // The panel's controls: pause, play again, and the info button's click-through.
        shown.get().findViewById(R.id.avo_video_vast_pause).performClick();
        PageHost.runUntil(server.served("GET /track?event=pause", 1));
        shown.get().findViewById(R.id.avo_video_vast_play).performClick();
        PageHost.runUntil(server.served("GET /track?event=resume", 1));
        // The info button opens the click-through URL in an outside activity, sends the click
        // tracking and reports clicked.
        shown.get().findViewById(R.id.avo_video_vast_info).performClick();
        assertEquals("https://example.com/video-landing",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        PageHost.runUntil(server.served("GET /track?event=click", 1));
        PageHost.runUntil(callback.heard("clicked", 1));

        // Twenty-one seconds of looper time covers the 20040 ms the media plays, so completion and
        // every quartile can fire.
        shadowOf(Looper.getMainLooper()).idleFor(21, TimeUnit.SECONDS);
        PageHost.runUntil(callback.heard("completed", 1));
        PageHost.runUntil(server.served("POST /video-report", 1));
        // Quartile, icon-view and companion-view trackings are each awaited, each needing at least
        // one request.
        for (String event : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete",
                "iconView", "companionView"}) {
            PageHost.runUntil(server.served("GET /track?event=" + event, 1));
        }
        // The icon showed at its offset; at the end the companion shows and the panel offers replay.
        final View companion = shown.get().findViewById(R.id.avo_video_vast_companion);
        // Once the media ends, the companion view and the replay control are both shown.
        assertEquals(View.VISIBLE, companion.getVisibility());
        assertEquals(View.VISIBLE, shown.get().findViewById(R.id.avo_video_vast_replay).getVisibility());
        // The companion's markup reaches its page whole, colour hashes included.
        assertTrue(shadowOf((WebView) companion).getLastLoadDataWithBaseURL().data.contains("color:#fff;background:#2E7D32"));
        // A drag after a cancelled touch is no click on the companion; a tap is.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The sequence is DOWN then CANCEL at (10,10), followed by DOWN at (10,10), MOVE to
            // (60,60) and UP at (60,60): a 50 px drag that must open nothing.
            final float at = action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP ? 60 : 10;
            companion.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0));
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A DOWN and UP at the same point is a tap, which opens the companion's click-through and
        // adds a second clicked event.
        companion.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        companion.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("https://example.com/companion",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Closing reports closed, sends the close tracking and finishes the activity.
        shown.get().findViewById(R.id.avo_video_vast_close).performClick();
        PageHost.runUntil(callback.heard("closed", 1));
        PageHost.runUntil(server.served("GET /track?event=close", 1));
        assertTrue(shown.get().isFinishing());
        // clicked appears twice: once for the info button and once for the companion tap.
        assertEquals(Arrays.asList("loaded", "opened", "clicked", "completed", "clicked", "closed"), events);
        // The media's 20040 ms against the declared 20000 ms must not produce a 202 error
        // tracking.
        assertFalse("the media plays within a second of its declared duration",
                server.requests().contains("GET /track?event=error&code=202"));

        // The screen goes and its surface with it: the released player is not made again.
        final int[] playersMade = {0};
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                playersMade[0]++;
            }
        });
        final SurfaceView surface = (SurfaceView) shown.get().findViewById(R.id.avo_video_vast_surface);
        shown.destroy();
        // Losing the surface after the activity is destroyed must not create a new player.
        VideoDevice.surfaceGone(surface);
        assertEquals(0, playersMade[0]);
    }

    /** The player page has loaded; returns the object the page's bridge script calls. */
    private static VpaidJavascriptInterface vpaidPageLoaded() throws Exception {
        // Waits until the SDK has loaded any page into a WebView.
        PageHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PageHost.lastPage() != null;
            }
        });
        final WebView page = PageHost.lastPage();
        // The page's HTML must reference the creative's script URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("creatives/vpaid-creative.js"));
        // Firing onPageFinished is what makes the SDK send initAd, and that must be the only
        // script sent so far.
        PageHost.finishLoading(page);
        assertEquals(Collections.singletonList("avoVpaid.initAd(320,470);"), PageHost.scripts(page));
        // The SDK registers its bridge object on the page under NAME, and the test calls it as the
        // page's script would.
        return (VpaidJavascriptInterface) shadowOf(page).getJavascriptInterface(VpaidJavascriptInterface.NAME);
    }

    @Test
    public void vpaidCreativeIsStartedTrackedToTheEndAndCloses() throws Exception {
        final ActivityController<VastActivity> shown = loadAndShow("vpaid");
        final VpaidJavascriptInterface bridge = vpaidPageLoaded();
        // The creative's part, as the bridge script passes it on.
        bridge.onEvent("AdLoaded", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("avoVpaid.startAd();", PageHost.scripts(PageHost.lastPage()).get(1));
        // The creative's full event sequence, ending with AdStopped, which closes the ad.
        for (String event : new String[] {"AdStarted", "AdImpression", "AdVideoStart", "AdVideoFirstQuartile",
                "AdVideoMidpoint", "AdVideoThirdQuartile", "AdVideoComplete", "AdStopped"}) {
            bridge.onEvent(event, "[]");
        }
        PageHost.runUntil(callback.heard("closed", 1));
        // The impression tracking follows from the creative's AdImpression event.
        for (String event : new String[] {"impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            PageHost.runUntil(server.served("GET /track?event=" + event, 1));
        }
        PageHost.runUntil(server.served("POST /video-report", 1));
        assertTrue(shown.get().isFinishing());
        // There is no clicked event, because the creative reported no click.
        assertEquals(Arrays.asList("loaded", "opened", "completed", "closed"), events);
    }

    @Test
    public void serverSideVpaidCallsFollowThePlayerStateAndTimeOut() throws Exception {
        // Each test has its own ad unit: a unit keeps the handshake of the server it first met.
        final ActivityController<VastActivity> shown = loadAndShow("server-vpaid");
        // Two getad posts: the first gets a SERVER command, and the second, carrying the mediation
        // token, gets the VPAID creative.
        assertEquals(2, Collections.frequency(server.requests(), "POST /getad"));
        final VpaidJavascriptInterface bridge = vpaidPageLoaded();
        final List<String> scripts = PageHost.scripts(PageHost.lastPage());
        bridge.onEvent("AdLoaded", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        // Not started yet: the activity's pause sends no pauseAd.
        shown.pause().resume();
        assertEquals(Arrays.asList("avoVpaid.initAd(320,470);", "avoVpaid.startAd();"), scripts);

        // The creative never answers startAd: 10 s later the ad fails with VPAID error 901.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        // The timeout reports failed ERROR, sends error code 901 and finishes the activity.
        PageHost.runUntil(callback.heard("failed ERROR", 1));
        PageHost.runUntil(server.served("GET /track?event=error&code=901", 1));
        assertTrue(shown.get().isFinishing());
        // An AdStarted arriving after the failure must add no callback event.
        bridge.onEvent("AdStarted", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "failed ERROR"), events);
    }
}
