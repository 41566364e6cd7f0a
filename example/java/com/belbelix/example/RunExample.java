/*
 * Drives SampleActivity through one ad format under Robolectric and prints what happens. run reads
 * the format, ad unit and creatives folder from system properties, starts StubAdServer and narrows
 * the Robolectric log to the sample's tag. It then builds the activity with those values as extras
 * and hands off to one run* method per format. Each run* method advances through step, which waits
 * in PageHost.runUntil for a condition such as a page count or a request count. On timeout step
 * returns false instead of failing, so a scenario stops early while run still tears everything
 * down and lists the served requests.
 */
package com.belbelix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import com.belbelix.sdk.mraid.MraidActivity;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.video.R;
import com.belbelix.sdk.video.vast.VastActivity;
import com.belbelix.sdk.vpaid.VpaidJavascriptInterface;
import com.belbelix.sdk.mraid.WebViewPopup;
import com.belbelix.stub.PageHost;
import com.belbelix.stub.StubAdServer;
import com.belbelix.stub.VideoDevice;

import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs SampleActivity under Robolectric against the stand-in ad server. Robolectric is the host
 * here: it plays the user, the screen and the page (which runs no JavaScript), and prints the
 * sample's callbacks and the server's log of requests.
 *
 * System properties: format (banner, interstitial, video, native or stream), adUnit (banner), creatives (stubs/creatives).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.class)
public class RunExample {

    /**
     * Captured once at class load, and the log filter below wraps this same stream, so scenario
     * lines and filtered log lines come out interleaved in one output.
     */
    private static final PrintStream OUT = System.out;

    /**
     * Set in run and read by the run* methods to wait on request counts, so it is only usable
     * after run has started it.
     */
    private StubAdServer server;

    @Test
    public void run() throws Exception {
        final String format = System.getProperty("format", "banner");
        final String adUnit = System.getProperty("adUnit", "banner");
        // A relative path resolves against the working directory, and the server is given the
        // absolute form.
        final File creatives = new File(System.getProperty("creatives", "stubs/creatives"));
        // start() returns the server itself, so it is already running when url() is read below and
        // passed to the activity.
        server = new StubAdServer(creatives.getAbsoluteFile()).start();
        server.setVerbose(true);
        // Only println(String) is overridden, so that is the only call this filter sees, and other
        // print calls on the stream pass through unchanged.
        ShadowLog.stream = new PrintStream(OUT) {
            @Override
            public void println(String line) {
                // Matches log lines of the form level/tag: message, keeping only the sample's own
                // lines and dropping SDK and framework output.
                if (line.contains("/" + SampleActivity.TAG + ":")) {
                    super.println(line);
                }
            }
        };
        OUT.println("Stand-in ad server at " + server.url() + ", creatives from " + creatives);

        // The device's part: the stand-in's media plays as a 20 s video.
        VideoDevice.mediaPlays(server.url() + "creatives/video.mp4", 20000);
        // setup() runs the activity through create, start, resume and visible, so
        // SampleActivity.onCreate has already asked the SDK for the ad before any run* method
        // starts waiting.
        final ActivityController<SampleActivity> sample = Robolectric.buildActivity(SampleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SampleActivity.class)
                        .putExtra(SampleActivity.EXTRA_SERVER, server.url())
                        .putExtra(SampleActivity.EXTRA_FORMAT, format)
                        .putExtra(SampleActivity.EXTRA_AD_UNIT, adUnit)).setup();

        // An unknown format runs no scenario, since the sample only logs an error for it, and the
        // teardown below still runs.
        if ("banner".equals(format)) {
            runBanner(adUnit);
        } else if ("interstitial".equals(format)) {
            runInterstitial(sample.get(), adUnit);
        } else if ("video".equals(format)) {
            runVideo(sample.get());
        } else if ("native".equals(format)) {
            runNative(sample.get(), adUnit);
        } else if ("stream".equals(format)) {
            runStream(sample.get());
        }

        // Reached also when a scenario returned early, so every format ends with the same teardown
        // and request listing.
        sample.pause().stop().destroy();
        server.stop();
        OUT.println("Requests the stand-in served:");
        for (String request : server.requests()) {
            OUT.println("  " + request);
        }
    }

    /**
     * Banner scenario: first load and impression, a refresh after 30 simulated seconds with a
     * second impression, then a tap through mraid.open that starts the browser and hits the click
     * URL. The server counts are cumulative, so served(..., 2) expects the second impression on
     * top of the first.
     */
    private void runBanner(String adUnit) throws Exception {
        // Returning here skips the rest, since every later step works on the page this wait is
        // for.
        if (!step("the ad page arrives", pages(1))) {
            return;
        }
        // Marks the page as loaded by hand, and the impression is only awaited after this.
        PageHost.finishLoading(PageHost.lastPage());
        step("the visible banner hits its impression URL", server.served("GET /impression?unit=" + adUnit, 1));

        OUT.println("-- 30 s pass: the refresh timer reloads the banner");
        // Moves the main looper's clock forward 30 s, running every task that falls due in that
        // span, such as the refresh this step waits for.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        if (!step("the next ad page arrives", pages(2))) {
            return;
        }
        PageHost.finishLoading(PageHost.lastPage());
        step("the new banner hits its impression URL", server.served("GET /impression?unit=" + adUnit, 2));

        final WebView page = PageHost.lastPage();
        OUT.println("-- the user taps the ad: its page calls mraid.open('https://example.com/landing')");
        // PageHost.call plays the page's side of the bridge: the method name, then an argument
        // name and its value.
        PageHost.call(page, "open", "url", "https://example.com/landing");
        // getNextStartedActivity takes the intent the SDK started for the click, and its data
        // string is the landing address.
        OUT.println("-- the browser opens " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        step("the click URL is hit", server.served("GET /click?unit=" + adUnit, 1));
    }

    /** Starts the full-screen activity that the loaded ad opens; null when the ad does not load. */
    private static <T extends Activity> ActivityController<T> fullScreen(final SampleActivity sample, Class<T> type) throws Exception {
        // Waits only until an intent is queued, and peekNextStartedActivity leaves it there so
        // getNextStartedActivity below can take it.
        if (!step("the ad is loaded and shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(sample).peekNextStartedActivity() != null;
            }
        })) {
            return null;
        }
        final Intent intent = shadowOf(sample).getNextStartedActivity();
        OUT.println("-- the full-screen " + intent.getComponent().getShortClassName() + " starts");
        // Building from the SDK's own intent keeps its extras, so the full-screen activity
        // receives what the SDK passed it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Interstitial scenario: the loaded ad opens MraidActivity, whose page is loaded and tapped,
     * and closing the popup then closes the ad.
     */
    private void runInterstitial(SampleActivity sample, String adUnit) throws Exception {
        final ActivityController<MraidActivity> shown = fullScreen(sample, MraidActivity.class);
        if (shown == null) {
            return;
        }
        if (!step("the ad page arrives", pages(1))) {
            return;
        }
        PageHost.finishLoading(PageHost.lastPage());
        step("the shown ad hits its impression URL", server.served("GET /impression?unit=" + adUnit, 1));

        OUT.println("-- the user taps the ad: its page calls mraid.open('https://example.com/landing')");
        PageHost.call(PageHost.lastPage(), "open", "url", "https://example.com/landing");
        step("the click URL is hit", server.served("GET /click?unit=" + adUnit, 1));
        OUT.println("-- the hidden popup has resolved the landing page and closes, and the ad with it");
        // The popup is closed directly, then idling the main looper runs whatever that close
        // posted, so isFinishing below reflects it.
        WebViewPopup.close();
        shadowOf(Looper.getMainLooper()).idle();
        OUT.println("-- the full-screen activity is finishing: " + shown.get().isFinishing());
        shown.pause().stop().destroy();
    }

    /**
     * Video scenario: opens VastActivity and switches to runVpaid when the last page carries the
     * VPAID bridge. Otherwise it plays the media on the surface and checks the impression,
     * completion and close tracking in turn.
     */
    private void runVideo(SampleActivity sample) throws Exception {
        final ActivityController<VastActivity> shown = fullScreen(sample, VastActivity.class);
        if (shown == null) {
            return;
        }
        // A VPAID ad plays in a page with the VPAID bridge; the icon and companion pages have none.
        final WebView vpaidPage = PageHost.lastPage();
        // A null page means no web content was shown, which also takes the plain video path below.
        if (vpaidPage != null && shadowOf(vpaidPage).getJavascriptInterface(VpaidJavascriptInterface.NAME) != null) {
            runVpaid(shown, vpaidPage);
            return;
        }
        OUT.println("-- the video surface comes up and the video plays");
        // Hands the player's surface to VideoDevice, which then plays the 20000 ms media
        // registered in run.
        VideoDevice.surfaceReady((SurfaceView) shown.get().findViewById(R.id.avo_video_vast_surface));
        step("the video starts and hits its impression URLs", server.served("GET /track?event=impression", 1));
        OUT.println("-- 20 s pass: the video plays to its end");
        // One second past the media length registered in run, so the end of playback falls inside
        // the idled span.
        shadowOf(Looper.getMainLooper()).idleFor(21, TimeUnit.SECONDS);
        step("the completion is reported", server.served("POST /video-report", 1));
        OUT.println("-- the user taps the close button");
        shown.get().findViewById(R.id.avo_video_vast_close).performClick();
        step("the close is tracked", server.served("GET /track?event=close", 1));
        OUT.println("-- the full-screen activity is finishing: " + shown.get().isFinishing());
        shown.pause().stop().destroy();
    }

    /**
     * Native scenario: waits until SampleActivity.onAdLoaded has put a view into nativeContainer,
     * prints what the template rendered, then checks the impression and taps the call to action.
     */
    private void runNative(final SampleActivity sample, String adUnit) throws Exception {
        if (!step("the ad is loaded and rendered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sample.nativeContainer.getChildCount() > 0;
            }
        })) {
            return;
        }
        // The sample clears the container before adding its single view, so child 0 is the
        // rendered ad.
        final NativeAdView view = (NativeAdView) sample.nativeContainer.getChildAt(0);
        OUT.println("-- rendered: title '" + view.getTitleView().getText() + "', text '" + view.getTextView().getText()
                + "', call to action '" + view.getCallToActionView().getText() + "', rating "
                + view.getStarRatingView().getRating() + ", icon " + (view.getIconView().getDrawable() != null)
                + ", cover image " + (view.getCoverImageView().getDrawable() != null));
        step("the visible ad hits its impression URL", server.served("GET /impression?unit=" + adUnit, 1));
        OUT.println("-- the user taps the call to action");
        view.getCallToActionView().performClick();
        OUT.println("-- the browser opens " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        step("the click URL is hit", server.served("GET /click?unit=" + adUnit, 1));
    }

    /**
     * Stream scenario: lays out the window on each poll until both adapters count more than the 30
     * content rows, prints where the extra rows sit, then destroys both adapters.
     */
    private void runStream(final SampleActivity sample) throws Exception {
        final View screen = sample.getWindow().getDecorView();
        step("both lists show ads", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The device's part: the screen is laid out, 480 x 4000 px.
                screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                screen.layout(0, 0, 480, 4000);
                // More than 30 rows in each list means rows were added to the sample's 30, and the
                // layout runs again on every poll before the counts are read.
                return sample.recyclerAdapter.getItemCount() > 30 && sample.listAdapter.getCount() > 30;
            }
        });
        final StringBuilder recyclerRows = new StringBuilder();
        for (int row = 0; row < sample.recyclerAdapter.getItemCount(); row++) {
            // Rows whose view type is below -89 are the ones printed as ad rows.
            if (sample.recyclerAdapter.getItemViewType(row) < -89) {
                recyclerRows.append(' ').append(row);
            }
        }
        final StringBuilder listRows = new StringBuilder();
        for (int row = 0; row < sample.listAdapter.getCount(); row++) {
            // isPlacedPosition picks out the rows the list adapter placed an ad at.
            if (sample.listAdapter.isPlacedPosition(row)) {
                listRows.append(' ').append(row);
            }
        }
        OUT.println("-- RecyclerView: " + sample.recyclerAdapter.getItemCount() + " rows, ads at rows" + recyclerRows);
        OUT.println("-- ListView: " + sample.listAdapter.getCount() + " rows, ads at rows" + listRows);
        // Both adapters are destroyed here, before run tears down the activity.
        sample.recyclerAdapter.destroy();
        sample.listAdapter.destroy();
    }

    /** The VPAID creative's part, as the player page's bridge script would pass it on. */
    private void runVpaid(ActivityController<VastActivity> shown, WebView page) throws Exception {
        OUT.println("-- the VPAID player page loads with the creative");
        PageHost.finishLoading(page);
        final VpaidJavascriptInterface bridge =
                (VpaidJavascriptInterface) shadowOf(page).getJavascriptInterface(VpaidJavascriptInterface.NAME);
        // Sent in the order of one complete VPAID play, each with empty params '[]'. The looper is
        // idled after each event so the SDK's reaction runs before the next one arrives.
        for (String event : new String[] {"AdLoaded", "AdStarted", "AdImpression", "AdVideoStart", "AdVideoFirstQuartile",
                "AdVideoMidpoint", "AdVideoThirdQuartile", "AdVideoComplete", "AdStopped"}) {
            OUT.println("-- the creative sends " + event);
            bridge.onEvent(event, "[]");
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Prints the scripts PageHost recorded for the page, that is the SDK's calls into the
        // creative.
        OUT.println("-- the SDK called the creative: " + PageHost.scripts(page));
        step("the completion is reported", server.served("POST /video-report", 1));
        step("the completion is tracked", server.served("GET /track?event=complete", 1));
        OUT.println("-- the full-screen activity is finishing: " + shown.get().isFinishing());
        shown.pause().stop().destroy();
    }

    /**
     * Prints what it waits for, then blocks in PageHost.runUntil until the condition holds.
     * runUntil signals a timeout with AssertionError, which becomes false so the caller can end
     * its scenario without failing the test, while other exceptions propagate.
     */
    private static boolean step(String what, Callable<Boolean> until) throws Exception {
        OUT.println("-- waiting until " + what);
        try {
            PageHost.runUntil(until);
            return true;
        } catch (AssertionError e) {
            OUT.println("-- it did not happen");
            return false;
        }
    }

    /**
     * Uses >= so the condition stays true once more pages than count have arrived.
     */
    private static Callable<Boolean> pages(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PageHost.pages().size() >= count;
            }
        };
    }
}
