package com.belbelix.sdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.video.listeners.VideoAdCallback;
import com.belbelix.sdk.video.vast.VastActivity;
import com.belbelix.stub.StubAdServer;

import java.io.File;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoAdPoolTest {

    private StubAdServer server;
    private Activity activity;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final VideoAdCallback callback = new VideoAdCallback() {
        @Override
        public void onAdLoaded(VideoAd ad) {
            events.add("loaded");
        }

        @Override
        public void onAdFailed(VideoAd ad, ResponseStatus status) {
            events.add("failed " + status);
        }

        @Override
        public void onAdOpened(VideoAd ad) {
            events.add("opened");
        }

        @Override
        public void onAdClicked(VideoAd ad) {
            events.add("clicked");
        }

        @Override
        public void onAdClosed(VideoAd ad) {
            events.add("closed");
        }

        @Override
        public void onAdCompleted(VideoAd ad) {
            events.add("completed");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer(new File("stubs/creatives").getAbsoluteFile()).start();
        Belbelix.setServerUrl(server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's part: the stand-in's media plays as a 20 s video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(server.url() + "creatives/video.mp4")), new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void runUntil(Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }

    private Callable<Boolean> has(final String event) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        };
    }

    private Callable<Boolean> served(final String request) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests().contains(request);
            }
        };
    }

    /** The device's part: the video surface comes up. */
    private static void surfaceReady(SurfaceView surfaceView) {
        final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        final Surface surface = new Surface(new SurfaceTexture(false));
        final SurfaceHolder device = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(device);
        }
    }

    private ActivityController<VastActivity> loadAndShow(String adUnit) throws Exception {
        final VideoAd ad = VideoAdPool.load(activity, adUnit, true, callback);
        runUntil(has("loaded"));
        ad.showAd();
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VastActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VastActivity.class, intent).setup();
    }

    @Test
    public void videoPlaysToTheEndWithItsTrackingsAndCloses() throws Exception {
        final ActivityController<VastActivity> shown = loadAndShow("video");
        surfaceReady((SurfaceView) shown.get().findViewById(R.id.avo_video_vast_surface));
        runUntil(has("opened"));
        runUntil(served("GET /track?event=impression"));
        runUntil(served("GET /impression?unit=video"));

        shadowOf(Looper.getMainLooper()).idleFor(21, TimeUnit.SECONDS);
        runUntil(has("completed"));
        runUntil(served("POST /video-report"));
        for (String event : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            runUntil(served("GET /track?event=" + event));
        }

        shown.get().findViewById(R.id.avo_video_vast_close).performClick();
        runUntil(has("closed"));
        runUntil(served("GET /track?event=close"));
        assertTrue(shown.get().isFinishing());
        assertEquals(Arrays.asList("loaded", "opened", "completed", "closed"), events);
    }
}
