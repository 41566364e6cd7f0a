/*
 * Checks AutoRefreshController timing on the main looper's virtual clock, with the test class
 * itself as the refresh listener counting onRefresh calls. Interval fallback, pause, disable and
 * visibility each gate the timer. BannerAdImpl's visibility callbacks are shown to restart it.
 * HierarchyVisibilityChecker's on-screen percentage threshold is checked on a real laid-out view.
 */
package com.belbelix.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.HierarchyVisibilityChecker;
import com.belbelix.sdk.mediation.VisibilityOptions;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerRefreshRulesTest implements AutoRefreshController.RefreshListener {

    /**
     * JUnit makes a new instance per test, so every test starts from zero refreshes.
     */
    private int refreshes;
    private final AutoRefreshController controller = new AutoRefreshController();

    @Before
    public void setUp() {
        controller.setRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        refreshes++;
    }

    /**
     * Moves the looper's virtual clock forward, running every task posted within that span.
     */
    private void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void intervalFromTheReplyOrThirtySeconds() {
        // An interval of 0 falls back to 30 s: nothing at 29 s, one refresh at 30 s.
        controller.setRefreshInterval(0);
        controller.setVisible();
        advance(29);
        assertEquals(0, refreshes);
        advance(1);
        assertEquals(1, refreshes);

        // The interval is given in milliseconds, so 5000 gives a refresh 5 s after becoming
        // visible.
        controller.setRefreshInterval(5000);
        controller.setVisible();
        advance(5);
        assertEquals(2, refreshes);
    }

    @Test
    public void noRefreshWhilePausedOrDisabled() {
        controller.setVisible();
        // Pausing stops refreshes even while the banner is visible.
        controller.setPaused();
        advance(60);
        assertEquals(0, refreshes);

        controller.setResumed();
        // After resuming, disabling auto refresh still blocks the timer for a full 60 s.
        controller.setAutoRefreshEnabled(false);
        advance(60);
        assertEquals(0, refreshes);

        // Re-enabling restarts the timer with the 30 s default, giving exactly one refresh.
        controller.setAutoRefreshEnabled(true);
        advance(30);
        assertEquals(1, refreshes);
    }

    @Test
    public void bannerScrolledBackIntoViewRefreshesAgain() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout container = new FrameLayout(activity);
        final BannerAdImpl banner = new BannerAdImpl(activity, container, "rules-unit", BannerSize.BANNER_SIZE_320x50,
                controller, new HierarchyVisibilityChecker(), AdUnitStorage.getInstance("rules-unit", AdType.BANNER));
        // Registers the test as the listener again after the banner takes the controller, so
        // refreshes are counted here whatever the banner set.
        controller.setRefreshListener(this);

        // Hiding and then showing the container marks the controller visible again, so one refresh
        // follows 30 s later.
        banner.onViewInvisible(container);
        banner.onViewVisible(container);
        advance(30);

        assertEquals(1, refreshes);
    }

    @Test
    public void visibleOnlyWhenShownAndEnoughIsOnScreen() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout parent = new FrameLayout(activity);
        final View banner = new View(activity);
        // The banner is 320x100 inside a parent of the same size.
        parent.addView(banner, new FrameLayout.LayoutParams(320, 100));
        activity.setContentView(parent, new FrameLayout.LayoutParams(320, 100));
        // Shifting it down 50 pixels leaves half of it on screen, so a 50% threshold passes and
        // 51% fails.
        banner.setTranslationY(50);
        // Runs the pending layout so the checker sees real positions.
        shadowOf(Looper.getMainLooper()).idle();

        final HierarchyVisibilityChecker checker = new HierarchyVisibilityChecker();
        assertTrue(checker.isVisible(banner, new VisibilityOptions(50)));
        assertFalse(checker.isVisible(banner, new VisibilityOptions(51)));

        // A hidden parent makes the banner not visible at any threshold, and a view never attached
        // is not visible either.
        parent.setVisibility(View.INVISIBLE);
        assertFalse(checker.isVisible(banner, new VisibilityOptions(1)));
        assertFalse(checker.isVisible(new View(activity), new VisibilityOptions(1)));
    }
}
