package com.belbelix.sdk.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativead.listeners.NativeAdCallback;
import com.belbelix.stub.PageHost;
import com.belbelix.stub.StubAdServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdPoolTest {

    private StubAdServer server;
    private Activity activity;
    private FrameLayout container;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final NativeAdCallback callback = new NativeAdCallback() {
        @Override
        public void onAdLoaded(NativeAd ad) {
            events.add("loaded");
        }

        @Override
        public void onAdFailed(NativeAd ad, ResponseStatus status) {
            events.add("failed " + status);
        }

        @Override
        public void onAdOpened(NativeAd ad) {
            events.add("opened");
        }

        @Override
        public void onAdClicked(NativeAd ad) {
            events.add("clicked");
        }

        @Override
        public void onAdClosed(NativeAd ad) {
            events.add("closed");
        }

        @Override
        public void onAdCompleted(NativeAd ad) {
            events.add("completed");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer(new File("stubs/creatives").getAbsoluteFile()).start();
        Belbelix.setServerUrl(server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.stop();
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

    private NativeAdView render(NativeAd ad, NativeAdView.Builder builder) {
        final NativeAdView view = builder.createAdView(activity, container);
        container.addView(view);
        ad.renderAdView(view);
        return view;
    }

    @Test
    public void nativeAdLoadsRendersIsCountedAndClicked() throws Exception {
        final NativeAd ad = NativeAdPool.load(activity, "native", FeedNativeAdView.BUILDER, callback);
        PageHost.runUntil(has("loaded"));
        assertTrue(server.requests().contains("GET /creatives/cover.png"));

        final NativeAdView view = render(ad, FeedNativeAdView.BUILDER);
        assertEquals("Sample native ad", view.getTitleView().getText().toString());
        assertEquals("Install", view.getCallToActionView().getText().toString());
        assertNotNull(view.getIconView().getDrawable());
        assertNotNull(view.getCoverImageView().getDrawable());
        assertEquals(4.5f, view.getStarRatingView().getRating(), 0.01f);
        assertEquals(View.VISIBLE, view.getAdChoiceIconView().getVisibility());

        PageHost.runUntil(served("GET /impression?unit=native"));
        PageHost.runUntil(has("opened"));

        view.getCallToActionView().performClick();
        final Intent landing = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://example.com/native-landing", landing.getDataString());
        PageHost.runUntil(served("GET /click?unit=native"));
        assertEquals(Arrays.asList("loaded", "opened", "clicked"), events);
    }
}
