/*
 * Checks the two adapters that mix native ads into a feed: StreamAdBaseAdapter around an
 * ArrayAdapter in a ListView, and StreamAdRecyclerAdapter around a RecyclerView.Adapter. Each test
 * builds its adapter with an ad unit id, the list ad view builder and the callback, calls loadAd,
 * and then keeps laying out the list until the count is at least two rows above the 20 items.
 * Assertions then map rows of the list with ads back to the wrapped data. For the recycler, they
 * also follow insertions, removals and moves made in the wrapped data. dump writes the adapter's
 * state to the log tag "Dump", which dumped searches through ShadowLog.
 */
package com.belbelix.sdk.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.EventLog;
import com.belbelix.sdk.nativead.recyclerview.StreamAdRecyclerAdapter;
import com.belbelix.stub.PageHost;
import com.belbelix.stub.StubAdServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StreamAdapterTest {

    private StubAdServer server;
    private Activity activity;
    private final EventLog callback = new EventLog();
    private final List<String> events = callback.events;

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer(new File("stubs/creatives").getAbsoluteFile()).start();
        Belbelix.setServerUrl(server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Item i has the text "item i", so an item's text gives its original index.
     */
    private static List<String> items(int count) {
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add("item " + i);
        }
        return items;
    }

    /**
     * A substring match over every message logged under the tag "Dump".
     */
    private static boolean dumped(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dump")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listViewShowsAdsAtTheHandshakeSlots() throws Exception {
        final ListView list = new ListView(activity);
        activity.setContentView(list);
        final StreamAdBaseAdapter adapter = new StreamAdBaseAdapter.Builder()
                .setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items(20)))
                .setAdUnitId("stream-list")
                .setViewBuilder(ListNativeAdView.BUILDER)
                .setStreamNativeAdCallback(callback)
                .build(activity);
        list.setAdapter(adapter);
        adapter.loadAd();

        // The list is measured and laid out at 480 by 4000 on every check, so it keeps asking the
        // adapter for rows. The condition holds once 20 items plus at least two ads are counted.
        PageHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 4000);
                return adapter.getCount() >= 22;
            }
        });
        // Slots at rows 2, 7, 12, ... (first 2, every 5th), filled in order as the pool has ads.
        for (int row : new int[] {2, 7}) {
            assertTrue(adapter.isPlacedPosition(row));
            assertTrue(adapter.getItem(row) instanceof MediatedNativeAd);
            final View adView = adapter.getView(row, null, list);
            assertEquals("Sample native ad", ((NativeAdView) adView).getTitleView().getText().toString());
        }
        // Row 3 has one ad above it (row 2), so it shows item 2. Row 8 has two (rows 2 and 7), so
        // it shows item 6.
        assertFalse(adapter.isPlacedPosition(3));
        assertEquals("item 2", adapter.getItem(3));
        assertEquals("item 6", adapter.getItem(8));
        // The ad's type follows the wrapped adapter's one type: its adapter's id, 3, less one.
        assertEquals(1 + 2, adapter.getItemViewType(2));
        // Rows holding items keep the wrapped adapter's type 0.
        assertEquals(0, adapter.getItemViewType(3));
        assertEquals(1 + 9, adapter.getViewTypeCount());
        PageHost.runUntil(server.served("GET /impression?unit=stream-list", 1));
        assertTrue(events.contains("loaded"));

        // The dump has to describe the positioner with its 20 original items and at least one
        // placed ad.
        adapter.dump();
        assertTrue(dumped("StreamAdPositioner (originalCount:20"));
        assertTrue(dumped("MediatedNativeAd"));
        adapter.destroy();
    }

    @Test
    public void recyclerViewShowsAdsAndKeepsPositionsOnInsertAndRemove() throws Exception {
        final List<String> data = items(20);
        // The wrapped adapter reads the data list directly, so a change to data plus the matching
        // notify call is everything the stream adapter sees.
        final RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(data.get(position));
            }

            @Override
            public int getItemCount() {
                return data.size();
            }
        };
        final RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recycler);
        final StreamAdRecyclerAdapter adapter = new StreamAdRecyclerAdapter.Builder()
                .setAdapter(wrapped)
                .setAdUnitId("stream-recycler")
                .setViewBuilder(ListNativeAdView.BUILDER)
                .setStreamNativeAdCallback(callback)
                .build(activity);
        recycler.setAdapter(adapter);
        adapter.loadAd();

        PageHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                recycler.layout(0, 0, 480, 4000);
                return adapter.getItemCount() >= 22;
            }
        });
        // The number of placed ads, kept so that the totals after each change can be stated as
        // items plus ads.
        final int ads = adapter.getItemCount() - 20;
        assertTrue(events.contains("loaded"));
        // The same mapping as in the list: row 3 is original 2 and row 8 is original 6.
        assertEquals(2, adapter.getOriginalPosition(3));
        assertEquals(6, adapter.getOriginalPosition(8));

        // Two items in front: every row after them moves on by two.
        data.add(0, "new 1");
        data.add(0, "new 2");
        // The insertion has to be notified, and the main looper idled, before the stream adapter's
        // count and positions change.
        wrapped.notifyItemRangeInserted(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22 + ads, adapter.getItemCount());
        // The data now starts new 2, new 1, item 0. Row 2 is still an ad, so row 3 is original 2,
        // which is "item 0".
        assertEquals("item 0", data.get(adapter.getOriginalPosition(3)));

        data.remove(0);
        // Removing new 2 shifts everything back by one: row 3 is still original 2, which is now
        // "item 1".
        wrapped.notifyItemRemoved(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21 + ads, adapter.getItemCount());
        adapter.dump();
        assertTrue(dumped("StreamAdPositions"));
        assertEquals("item 1", data.get(adapter.getOriginalPosition(3)));

        // One item moved past an ad: the rows reported moved are its rows in the list with ads.
        final List<Integer> moved = new ArrayList<>();
        // The observer is registered only now, so it records nothing but the move.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                moved.add(fromPosition);
                moved.add(toPosition);
            }
        });
        // The item at index 0 is taken out and put back at index 5, and the move is reported with
        // those indexes.
        data.add(5, data.remove(0));
        wrapped.notifyItemMoved(0, 5);
        shadowOf(Looper.getMainLooper()).idle();
        // The reported rows map back to 0 and 5, so the stream adapter moved them into rows of the
        // list with ads.
        assertEquals(0, adapter.getOriginalPosition(moved.get(0)));
        assertEquals(5, adapter.getOriginalPosition(moved.get(1)));
        adapter.destroy();
        // The callback saw no "stream failed" event at any point in the test.
        assertFalse(events.contains("stream failed"));
    }
}
