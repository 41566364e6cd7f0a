/*
 * Loads one ad of the requested format and logs each SDK callback under TAG, the tag RunExample
 * filters its console on. onCreate builds a FrameLayout holding a 320 x 50 dp banner container and
 * a bottom-aligned nativeContainer, points Belbelix at the server extra, then starts the pool load
 * for the format. Interstitial and video ads are shown from onAdLoaded, and a single native ad is
 * rendered into nativeContainer. The stream format instead wraps two 30-row lists in ad adapters.
 * nativeContainer, recyclerAdapter and listAdapter are package-private so RunExample can inspect
 * them.
 */
package com.belbelix.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.banner.BannerAd;
import com.belbelix.sdk.banner.BannerAdPool;
import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.interstitial.InterstitialAd;
import com.belbelix.sdk.interstitial.InterstitialAdPool;
import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativead.FeedNativeAdView;
import com.belbelix.sdk.nativead.NativeAd;
import com.belbelix.sdk.nativead.NativeAdPool;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.ListNativeAdView;
import com.belbelix.sdk.nativead.StreamAdBaseAdapter;
import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;
import com.belbelix.sdk.nativead.recyclerview.StreamAdRecyclerAdapter;
import com.belbelix.sdk.video.VideoAd;
import com.belbelix.sdk.video.VideoAdPool;
import com.belbelix.sdk.video.listeners.VideoAdCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's sample: points it at the ad server of the "server" extra and loads an ad of the
 * "format" extra for the "adUnit" extra into its layout, logging every callback.
 */
public class SampleActivity extends Activity implements BannerAdCallback, InterstitialAdCallback, VideoAdCallback,
        StreamNativeAdCallback {

    /**
     * Intent extra keys read in onCreate; RunExample builds its intent with these same constants.
     */
    public static final String EXTRA_SERVER = "server";
    public static final String EXTRA_FORMAT = "format";
    public static final String EXTRA_AD_UNIT = "adUnit";

    /**
     * Every log line of the sample uses this tag, and RunExample keeps only lines containing it in
     * the form /Sample:.
     */
    static final String TAG = "Sample";

    /** Holds the native ad once it is rendered. */
    FrameLayout nativeContainer;

    /** The in-feed lists' adapters. */
    StreamAdRecyclerAdapter recyclerAdapter;
    /**
     * Both are set only by showStreams, so they stay null for every other format, and onAdLoaded
     * uses recyclerAdapter != null to tell the stream format from the single native ad.
     */
    StreamAdBaseAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout layout = new FrameLayout(this);
        final FrameLayout adContainer = new FrameLayout(this);
        // Converts the 320 x 50 dp banner size to pixels, and the int cast truncates: density 1.5
        // gives 480 x 75 px.
        final float density = getResources().getDisplayMetrics().density;
        // Sized as the banner it holds, 320 x 50 dp.
        layout.addView(adContainer, new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density)));
        nativeContainer = new FrameLayout(this);
        // Full width, as tall as its content and pinned to the bottom edge, so the native ad sits
        // apart from the banner container.
        layout.addView(nativeContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        setContentView(layout);

        // Called before any load below, since the pools load from this address; setServerUrl
        // appends a trailing slash when it is missing.
        Belbelix.setServerUrl(getIntent().getStringExtra(EXTRA_SERVER));
        final String format = getIntent().getStringExtra(EXTRA_FORMAT);
        final String adUnitId = getIntent().getStringExtra(EXTRA_AD_UNIT);
        Log.i(TAG, "Loading " + format + " ad [" + adUnitId + "]");
        // Each format has its own pool, and this activity is the callback for all of them, which
        // is why it implements the four callback interfaces.
        if ("banner".equals(format)) {
            BannerAdPool.load(this, adUnitId, adContainer, BannerSize.BANNER_SIZE_320x50, this);
        } else if ("interstitial".equals(format)) {
            InterstitialAdPool.load(this, adUnitId, this);
        } else if ("video".equals(format)) {
            VideoAdPool.load(this, adUnitId, true, this);
        } else if ("native".equals(format)) {
            // The pool gets FeedNativeAdView.BUILDER, and onAdLoaded builds the view with the same
            // builder.
            NativeAdPool.load(this, adUnitId, FeedNativeAdView.BUILDER, this);
        } else if ("stream".equals(format)) {
            showStreams(layout, adUnitId);
        } else {
            Log.e(TAG, "Unknown ad format: " + format);
        }
    }

    @Override
    public void onAdLoaded(BannerAd ad) {
        Log.i(TAG, "onAdLoaded [" + ad.getAdUnitId() + "]");
    }

    @Override
    public void onAdFailed(BannerAd ad, ResponseStatus status) {
        Log.i(TAG, "onAdFailed [" + ad.getAdUnitId() + "]: " + status);
    }

    @Override
    public void onAdOpened(BannerAd ad) {
        Log.i(TAG, "onAdOpened [" + ad.getAdUnitId() + "]");
    }

    @Override
    public void onAdClicked(BannerAd ad) {
        Log.i(TAG, "onAdClicked [" + ad.getAdUnitId() + "]");
    }

    @Override
    public void onAdClosed(BannerAd ad) {
        Log.i(TAG, "onAdClosed [" + ad.getAdUnitId() + "]");
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        Log.i(TAG, "onAdLoaded [" + ad.getAdUnitId() + "]: showing it");
        // An interstitial is shown as soon as it loads, and RunExample waits for the full-screen
        // activity this starts.
        ad.showAd();
    }

    @Override
    public void onAdFailed(InterstitialAd ad, ResponseStatus status) {
        Log.i(TAG, "onAdFailed [" + ad.getAdUnitId() + "]: " + status);
    }

    @Override
    public void onAdOpened(InterstitialAd ad) {
        Log.i(TAG, "onAdOpened [" + ad.getAdUnitId() + "]");
    }

    @Override
    public void onAdClicked(InterstitialAd ad) {
        Log.i(TAG, "onAdClicked [" + ad.getAdUnitId() + "]");
    }

    @Override
    public void onAdClosed(InterstitialAd ad) {
        Log.i(TAG, "onAdClosed [" + ad.getAdUnitId() + "]");
    }

    @Override
    public void onAdLoaded(VideoAd ad) {
        Log.i(TAG, "onAdLoaded [" + ad.getAdUnitId() + "]: showing it");
        // A video is likewise shown on load, opening the full-screen activity that RunExample
        // picks up.
        ad.showAd();
    }

    @Override
    public void onAdFailed(VideoAd ad, ResponseStatus status) {
        Log.i(TAG, "onAdFailed [" + ad.getAdUnitId() + "]: " + status);
    }

    @Override
    public void onAdOpened(VideoAd ad) {
        Log.i(TAG, "onAdOpened [" + ad.getAdUnitId() + "]");
    }

    @Override
    public void onAdClicked(VideoAd ad) {
        Log.i(TAG, "onAdClicked [" + ad.getAdUnitId() + "]");
    }

    @Override
    public void onAdClosed(VideoAd ad) {
        Log.i(TAG, "onAdClosed [" + ad.getAdUnitId() + "]");
    }

    @Override
    public void onAdCompleted(VideoAd ad) {
        Log.i(TAG, "onAdCompleted [" + ad.getAdUnitId() + "]");
    }

    /**
     * A RecyclerView and a ListView of 30 rows each, side by side, with in-feed ads of the ad unit.
     */
    private void showStreams(FrameLayout layout, String adUnitId) {
        // The same 30 strings back both lists, so each has 30 content rows before any ads, and
        // RunExample waits for more than that.
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            rows.add("Row " + i);
        }
        final LinearLayout lists = new LinearLayout(this);
        layout.addView(lists, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        final RecyclerView recycler = new RecyclerView(this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // Wraps a plain adapter of TextView rows, and the wrapper adds ad rows built with
        // ListNativeAdView.BUILDER, reporting their events to this activity through
        // StreamNativeAdCallback.
        recyclerAdapter = new StreamAdRecyclerAdapter.Builder()
                .setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                        };
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                        ((TextView) holder.itemView).setText(rows.get(position));
                    }

                    @Override
                    public int getItemCount() {
                        return rows.size();
                    }
                })
                .setAdUnitId(adUnitId)
                .setViewBuilder(ListNativeAdView.BUILDER)
                .setStreamNativeAdCallback(this)
                .build(this);
        recycler.setAdapter(recyclerAdapter);
        // Zero width with weight 1 splits the screen's width equally between the two lists.
        lists.addView(recycler, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        final ListView list = new ListView(this);
        listAdapter = new StreamAdBaseAdapter.Builder()
                .setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows))
                .setAdUnitId(adUnitId)
                .setViewBuilder(ListNativeAdView.BUILDER)
                .setStreamNativeAdCallback(this)
                .build(this);
        list.setAdapter(listAdapter);
        lists.addView(list, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        // Loading starts only after both adapters are attached to their views.
        recyclerAdapter.loadAd();
        listAdapter.loadAd();
    }

    @Override
    public void onStreamAdLoadFailed() {
        Log.i(TAG, "onStreamAdLoadFailed");
    }

    @Override
    public void onAdLoaded(NativeAd ad) {
        // The stream adapters report their ads here too, so in the stream format, or once a native
        // ad is already shown, the ad is only logged, and nativeContainer keeps at most one
        // rendered ad.
        if (nativeContainer.getChildCount() > 0 || recyclerAdapter != null) {
            Log.i(TAG, "onAdLoaded [" + ad.getAdUnitId() + "]");
            return;
        }
        Log.i(TAG, "onAdLoaded [" + ad.getAdUnitId() + "]: rendering it in the feed template");
        final NativeAdView view = FeedNativeAdView.BUILDER.createAdView(this, nativeContainer);
        // Clearing first leaves this view as the only child, which RunExample reads back as child
        // 0.
        nativeContainer.removeAllViews();
        nativeContainer.addView(view);
        // Rendered after the view is attached, filling the template's views that RunExample then
        // reads back.
        ad.renderAdView(view);
    }

    @Override
    public void onAdFailed(NativeAd ad, ResponseStatus status) {
        Log.i(TAG, "onAdFailed [" + ad.getAdUnitId() + "]: " + status);
    }

    @Override
    public void onAdOpened(NativeAd ad) {
        Log.i(TAG, "onAdOpened [" + ad.getAdUnitId() + "]");
    }

    @Override
    public void onAdClicked(NativeAd ad) {
        Log.i(TAG, "onAdClicked [" + ad.getAdUnitId() + "]");
    }

    @Override
    public void onAdClosed(NativeAd ad) {
        Log.i(TAG, "onAdClosed [" + ad.getAdUnitId() + "]");
    }

    @Override
    public void onAdCompleted(NativeAd ad) {
        Log.i(TAG, "onAdCompleted [" + ad.getAdUnitId() + "]");
    }
}
