package com.belbelix.sdk.mraid;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.DisplayMetrics;
import android.view.View;

import com.belbelix.sdk.mraid.model.ViewBounds;

/**
 * Monitors changes on view's exposure percent.
 */
public class ExposureTracker {


    @NonNull
    private ViewBounds lastExposure;
    @Nullable
    private ExposureListener listener;
    @Nullable
    private View trackedView;

    final long intervalMillis;
    final int screenWidth;
    final int screenHeight;
    @NonNull
    final Handler handler;
    @NonNull
    final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // Reposting before any check keeps polling alive while no view is set; only stop()
            // ends the chain.
            handler.postDelayed(this, intervalMillis);
            if (trackedView == null) {
                return;
            }
            ViewBounds exposure = measureRect(trackedView);
            // The listener hears only of changes from the last measurement, which starts as
            // all-zero bounds.
            if (!lastExposure.equals(exposure)) {
                lastExposure = exposure;
                if (listener != null) {
                    float percent = computeExposurePercent(lastExposure, screenWidth,
                            screenHeight);
                    listener.onExposureChanged(percent, lastExposure);
                }
            }
        }
    };

    /**
     * @param intervalMillis Polling interval.
     * @param metrics        Device's screen metrics.
     */
    ExposureTracker(long intervalMillis, @NonNull DisplayMetrics metrics) {
        // The main looper is used so polling runs on the UI thread, where views may be queried.
        this(intervalMillis, metrics.widthPixels, metrics.heightPixels,
                new Handler(Looper.getMainLooper()));
    }

    @VisibleForTesting
    ExposureTracker(long intervalMillis, int screenWidth, int screenHeight,
                    @NonNull Handler handler) {
        this.intervalMillis = intervalMillis;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.handler = handler;
        this.lastExposure = new ViewBounds(0, 0, 0, 0);
    }

    static ViewBounds measureRect(@NonNull View view) {
        // Views that are not VISIBLE or are detached report all-zero bounds.
        if (view.getVisibility() != View.VISIBLE || view.getParent() == null) {
            // Invisible views has no bounds.
            return new ViewBounds(0, 0, 0, 0);
        }
        // Get location of the view on screen...
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // ...and its size.
        int width = view.getWidth();
        int height = view.getHeight();
        return new ViewBounds(x, y, width, height);
    }

    static float computeExposurePercent(@NonNull ViewBounds bounds,
                                        int screenWidth, int screenHeight) {
        // Each axis is clipped to the screen on both sides, and a part off screen counts as 0.
        // Example on 1080x1920: x=-100, width 500 gives w=400; y=0, height 200 gives h=200; 80000
        // of 100000 is 80%. A view with no area is 0% exposed.
        final long totalArea = bounds.width * bounds.height;
        long x, y, w, h;
        x = bounds.x;
        w = Math.max(0, Math.min(x + bounds.width, screenWidth) - Math.max(x, 0));
        y = bounds.y;
        h = Math.max(0, Math.min(y + bounds.height, screenHeight) - Math.max(y, 0));
        final long visibleArea = w * h;
        return totalArea == 0 ? 0 : visibleArea * 100.f / totalArea;
    }

    /**
     * Sets target.
     *
     * @param view     Target view.
     * @param listener Listener, notified about changes on the targets exposure percent.
     */
    public void setTarget(@Nullable View view, @Nullable ExposureListener listener) {
        // Takes effect at the next poll; a null view keeps polling but skips measuring.
        this.trackedView = view;
        this.listener = listener;
    }

    /**
     * Starts monitoring.
     */
    public void start() {
        // Stopping first keeps repeated start() calls from running two polling chains.
        stop();
        handler.postDelayed(pollTask, intervalMillis);
    }

    /**
     * Stops monitoring.
     */
    public void stop() {
        handler.removeCallbacks(pollTask);
    }

    /**
     * Exposure change listener.
     */
    interface ExposureListener {

        void onExposureChanged(float exposurePercent, @NonNull ViewBounds exposedBounds);
    }
}
