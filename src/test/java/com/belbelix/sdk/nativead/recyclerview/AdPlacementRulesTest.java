/*
 * Tests the recycler placement parts directly, with no server: AdPlacementTracker's mapping
 * between item positions and rows with ads and its removal of ads, AdEvictionPolicy's choice of
 * ads to evict by the time they were placed, and ScrollMonitor's reports while a RecyclerView
 * scrolls inside a NestedScrollView. The ads are MediatedNativeAd objects for the unit "rules",
 * built with mostly null arguments and used here only as entries and map keys.
 */
package com.belbelix.sdk.nativead.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.StandaloneVisibilityChecker;
import com.belbelix.sdk.nativead.MediatedNativeAd;
import com.belbelix.sdk.nativead.StreamAdSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdPlacementRulesTest {

    private static MediatedNativeAd ad() {
        return new MediatedNativeAd(RuntimeEnvironment.getApplication(), "rules", null, null,
                new StandaloneVisibilityChecker(), null, null, false);
    }

    /** A tracker of 20 items with ads placed at rows 3 and 10. */
    private static AdPlacementTracker tracker(SparseArrayCompat<MediatedNativeAd> placed) {
        // The array is filled here and handed to the tracker, so a caller that keeps the same
        // array can read the placed ads back, as the removal test does.
        placed.put(3, ad());
        placed.put(10, ad());
        final AdPlacementTracker tracker = new AdPlacementTracker(
                StreamAdSource.getInstance(RuntimeEnvironment.getApplication(), "rules"),
                new AdPositionLookup(AdUnitStorage.getInstance("rules", AdType.NATIVE)),
                placed, new HashMap<MediatedNativeAd, Long>());
        tracker.setItemCount(20);
        return tracker;
    }

    @Test
    public void itemPositionsStepOverThePlacedAds() {
        final AdPlacementTracker tracker = tracker(new SparseArrayCompat<MediatedNativeAd>());
        // 20 items plus the ads at rows 3 and 10 make 22 rows.
        assertEquals(22, tracker.getTotalCount());
        // Item 2 sits above the first ad and keeps row 2. Item 3 is pushed to row 4 by the ad at
        // row 3. Item 9 would land on row 10, which is the second ad, so it goes to 11. Item 10
        // goes to 12. Row 11 maps back to item 9.
        assertEquals(2, tracker.toAdAwarePosition(2));
        assertEquals(4, tracker.toAdAwarePosition(3));
        assertEquals(11, tracker.toAdAwarePosition(9));
        assertEquals(12, tracker.toAdAwarePosition(10));
        assertEquals(9, tracker.toAdjustedPosition(11));
        assertTrue(tracker.isAdPosition(10));
        assertFalse(tracker.isAdPosition(11));
    }

    @Test
    public void anEvictedAdIsRemovedAtItsOwnRow() {
        final SparseArrayCompat<MediatedNativeAd> placed = new SparseArrayCompat<>();
        final AdPlacementTracker tracker = tracker(placed);
        // Removing the ad at row 10 yields one RemoveUpdate at that same row, and the total drops
        // from 22 to 21.
        final List<AdapterUpdate> updates = tracker.removeAds(Collections.singleton(placed.get(10)));
        assertEquals(1, updates.size());
        assertEquals(10, ((AdapterUpdate.RemoveUpdate) updates.get(0)).position);
        assertEquals(21, tracker.getTotalCount());
    }

    @Test
    public void evictionTakesOnlyTheOldestAdsOverTheLimit() {
        final Map<MediatedNativeAd, Long> placedAt = new HashMap<>();
        // Two ads more than the largest limit (50), placed at times 0, 1, 2, ...
        for (long time = 0; time < 52; time++) {
            placedAt.put(ad(), time);
        }
        final Set<MediatedNativeAd> evicted = AdEvictionPolicy.selectAdsToEvict(placedAt);
        assertTrue(evicted.size() >= 2);
        // One ad more, one eviction more: the ads kept are the limit.
        placedAt.put(ad(), 52L);
        // One ad more has to cost exactly one eviction more, so the number of ads kept stays fixed
        // at the limit.
        assertEquals(evicted.size() + 1, AdEvictionPolicy.selectAdsToEvict(placedAt).size());
        for (MediatedNativeAd ad : evicted) {
            // Every evicted ad's time is below the number evicted, so the evicted ads are exactly
            // the oldest ones.
            assertTrue(placedAt.get(ad) < evicted.size());
        }
        // A single ad is under any limit, so nothing is evicted.
        assertTrue(AdEvictionPolicy.selectAdsToEvict(Collections.singletonMap(ad(), 0L)).isEmpty());
    }

    @Test
    public void scrollOfTheEnclosingScrollViewEndsOnceItSettles() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final NestedScrollView scrollView = new NestedScrollView(activity);
        final RecyclerView recycler = new RecyclerView(activity);
        // With nested scrolling off, only the outer scroll view moves, and the monitor learns of
        // it through a ViewTreeObserver scroll listener, which the test calls directly.
        recycler.setNestedScrollingEnabled(false);
        scrollView.addView(recycler);
        activity.setContentView(scrollView);
        final List<Boolean> scrolling = new ArrayList<>();
        final ScrollMonitor monitor = ScrollMonitor.attach(recycler, new ScrollMonitor.ScrollCallback() {
            @Override
            public void onScrollingChanged(boolean nowScrolling) {
                scrolling.add(nowScrolling);
            }
        });

        // The scroll view scrolls once, then stands still.
        ((ViewTreeObserver.OnScrollChangedListener) monitor.viewListener).onScrollChanged();
        // After 20 ms of main looper time with no further scroll change, the monitor reports
        // false. That gives exactly one start followed by one end.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(true, false), scrolling);
    }
}
