/*
 * Exercises the native ad path end to end against a StubAdServer that serves files from
 * stubs/creatives: NativeAdPool.load fetches an ad, renderAdView binds it into a NativeAdView, and
 * the assertions read the server's request log and the events the callback recorded, in order.
 * Each test gets its own server, pointed to through Belbelix.setServerUrl, and its own Activity
 * whose content is one FrameLayout that rendered views are added to. The tests cover an image ad
 * from load through click, a video ad that is cached to disk and played from there, and the
 * precedence of styled and code-set attributes, followed by the reuse of a view and the closing of
 * a fullscreen layout.
 */
package com.belbelix.sdk.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.EventLog;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.stub.PageHost;
import com.belbelix.stub.StubAdServer;
import com.belbelix.stub.VideoDevice;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdPoolTest {

    /**
     * Started in setUp and stopped in tearDown, so server.requests() holds only the current test's
     * requests.
     */
    private StubAdServer server;
    private Activity activity;
    private FrameLayout container;
    private final EventLog callback = new EventLog();
    /**
     * The same list object the callback appends to, so assertions on events read what the callback
     * recorded. JUnit makes a new instance for each test, so the list starts empty every time.
     */
    private final List<String> events = callback.events;

    @Before
    public void setUp() throws Exception {
        // The creatives path is relative to the working directory and is made absolute before the
        // server starts. setServerUrl has to come next so that every SDK request in the test
        // reaches this server.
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

    /**
     * Creates the view with container as its parent and adds it to the layout before renderAdView,
     * so the ad binds into a view that is already part of the activity.
     */
    private NativeAdView render(NativeAd ad, NativeAdView.Builder builder) {
        final NativeAdView view = builder.createAdView(activity, container);
        container.addView(view);
        ad.renderAdView(view);
        return view;
    }

    @Test
    public void nativeAdLoadsRendersIsCountedAndClicked() throws Exception {
        // load returns the ad at once, and "loaded" arrives later through the callback, so the
        // test waits for it before using the ad. The cover image request shows that images are
        // fetched during loading, before any view exists.
        final NativeAd ad = NativeAdPool.load(activity, "native", FeedNativeAdView.BUILDER, callback);
        PageHost.runUntil(callback.heard("loaded", 1));
        assertTrue(server.requests().contains("GET /creatives/cover.png"));

        final NativeAdView view = render(ad, FeedNativeAdView.BUILDER);
        assertEquals("Sample native ad", view.getTitleView().getText().toString());
        assertEquals("Install", view.getCallToActionView().getText().toString());
        assertNotNull(view.getIconView().getDrawable());
        assertNotNull(view.getCoverImageView().getDrawable());
        // The rating is a float, so it is compared within 0.01 of 4.5.
        assertEquals(4.5f, view.getStarRatingView().getRating(), 0.01f);
        assertEquals(View.VISIBLE, view.getAdChoiceIconView().getVisibility());

        // The impression request and the "opened" event are awaited only after rendering, because
        // they follow from the ad being shown in a view.
        PageHost.runUntil(server.served("GET /impression?unit=native", 1));
        PageHost.runUntil(callback.heard("opened", 1));

        // A click on the call-to-action starts an activity whose data is the landing URL and sends
        // a click request. The final list shows exactly three events, in this order.
        view.getCallToActionView().performClick();
        final Intent landing = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://example.com/native-landing", landing.getDataString());
        PageHost.runUntil(server.served("GET /click?unit=native", 1));
        assertEquals(Arrays.asList("loaded", "opened", "clicked"), events);
    }

    @Test
    public void nativeVideoIsCachedThenPlaysFromTheCacheToItsEnd() throws Exception {
        // Waits for one download of the video, then for exactly one file in the avo_media cache
        // folder whose name does not end in .part, which the condition treats as a finished
        // download.
        final NativeAd ad = NativeAdPool.load(activity, "native-video", FeedNativeAdView.BUILDER, callback);
        PageHost.runUntil(callback.heard("loaded", 1));
        PageHost.runUntil(server.served("GET /creatives/video.mp4", 1));
        final File cached = new File(activity.getCacheDir(), "avo_media");
        PageHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final File[] files = cached.listFiles();
                return files != null && files.length == 1 && !files[0].getName().endsWith(".part");
            }
        });
        // The device's part: the cached file plays as a 20 s video.
        VideoDevice.mediaPlays(Uri.fromFile(cached.listFiles()[0]).toString(), 20000);
        // The cache's answer reaches the ad on the EventManager's thread, just after the file.
        Thread.sleep(500);

        // The view is rendered only after the file is cached, so playback has to come from the
        // cache.
        final NativeAdView view = render(ad, FeedNativeAdView.BUILDER);
        final ViewGroup player = (ViewGroup) view.findViewById(R.id.avo_nativead_vast_player_view);
        // The player's first child is its SurfaceView. surfaceReady tells the VideoDevice that the
        // surface exists, so the video can start.
        VideoDevice.surfaceReady((SurfaceView) player.getChildAt(0));
        PageHost.runUntil(server.served("GET /track?event=impression", 1));
        // Advancing the main looper by 21 s, one second past the 20000 ms given to mediaPlays,
        // lets playback reach its end and send "complete".
        shadowOf(Looper.getMainLooper()).idleFor(21, TimeUnit.SECONDS);
        PageHost.runUntil(callback.heard("completed", 1));
        PageHost.runUntil(server.served("GET /track?event=complete", 1));
        // A count of one shows that playback read the cached file and did not download it a second
        // time.
        assertEquals(1, Collections.frequency(server.requests(), "GET /creatives/video.mp4"));
        assertEquals(Arrays.asList("loaded", "opened", "completed"), events);
    }

    @Test
    public void attributesStyledSetInCodeAndMergedApplyAndFullscreenCloses() throws Exception {
        // Each Setter receives the attribute object for its part, sets a text colour and returns
        // it. The result goes to load with a null view builder.
        final NativeAdView.Attributes inCode = new NativeAdView.Attributes()
                .setTitle(new NativeAdView.Attributes.Setter<NativeAdView.Attributes.Title>() {
                    @Override
                    public NativeAdView.Attributes.Title set(NativeAdView.Attributes.Title title) {
                        return title.setTextColor(Color.GREEN);
                    }
                })
                .setCallToAction(new NativeAdView.Attributes.Setter<NativeAdView.Attributes.CallToAction>() {
                    @Override
                    public NativeAdView.Attributes.CallToAction set(NativeAdView.Attributes.CallToAction callToAction) {
                        return callToAction.setTextColor(Color.BLUE);
                    }
                });
        // Through server-side mediation: the stand-in sends the ad on its second get-ad call.
        final NativeAd ad = NativeAdPool.load(activity, "server-native", null, inCode, callback);
        PageHost.runUntil(callback.heard("loaded", 1));
        // Two get-ad posts: the ad arrives only on the second one.
        assertEquals(2, Collections.frequency(server.requests(), "POST /getad"));

        // The attribute set styles the title and description red, caps the title at 12 ems, picks
        // the large star style and aligns the cover bottom|center_horizontal.
        final NativeAdView styled = new NativeAdView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.avoTitleTextColor, "#ffff0000")
                .addAttribute(R.attr.avoTitleMaxLengthEms, "12")
                .addAttribute(R.attr.avoDescriptionTextColor, "#ffff0000")
                .addAttribute(R.attr.avoStarRatingStyle, "large")
                .addAttribute(R.attr.avoCoverImageAlignment, "bottom|center_horizontal")
                .build());
        final TextView title = new TextView(activity);
        final TextView text = new TextView(activity);
        final TextView callToAction = new TextView(activity);
        final RatingBar rating = new RatingBar(activity);
        // The cover sits inside a RelativeLayout so that the alignment can be applied as
        // RelativeLayout rules on its layout params, as checked further on.
        final RelativeLayout coverBox = new RelativeLayout(activity);
        final ImageView cover = new ImageView(activity);
        coverBox.addView(cover);
        // The parts are added as children first and only then assigned to their roles through the
        // setters.
        for (View part : new View[] {title, text, callToAction, rating, coverBox}) {
            styled.addView(part);
        }
        styled.setCoverImageView(cover);
        styled.setTitleView(title);
        styled.setTextView(text);
        styled.setCallToActionView(callToAction);
        styled.setStarRatingView(rating);
        container.addView(styled);
        ad.renderAdView(styled);

        // The title is red by style and green in code, and green wins. Its 12 ems still come from
        // the style, because the code only set a colour. The description has only the style (red),
        // and the call-to-action only the code (blue).
        assertEquals("set in code wins over the style", Color.GREEN, title.getCurrentTextColor());
        assertEquals(12, title.getMaxEms());
        assertEquals("styled", Color.RED, text.getCurrentTextColor());
        assertEquals("set in code", Color.BLUE, callToAction.getCurrentTextColor());
        // The "large" star style sets the rating bar's height to the large star dimension.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.avo_nativead_rating_star_large),
                rating.getLayoutParams().height);
        final int[] coverRules = ((RelativeLayout.LayoutParams) cover.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, coverRules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, coverRules[RelativeLayout.CENTER_HORIZONTAL]);

        // Reused for an ad without body text, the view keeps none of the earlier ad's.
        assertEquals(View.VISIBLE, text.getVisibility());
        // The new data has only a title, so the view has to clear and hide the body text left over
        // from the first ad.
        styled.renderAdData(NativeAdData.fromJson(new JSONObject().put("title", "Second")).adData);
        assertEquals("", text.getText().toString());
        assertEquals(View.GONE, text.getVisibility());

        // The same ad rendered into the fullscreen layout: a click on its self-close view has to
        // produce "closed".
        final NativeAdView fullscreen = render(ad, FullscreenNativeAdView.BUILDER);
        fullscreen.findViewById(R.id.native_ad_self_close).performClick();
        PageHost.runUntil(callback.heard("closed", 1));
    }
}
