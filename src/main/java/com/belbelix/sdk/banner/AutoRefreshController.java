/*
 * Schedules a single delayed refresh callback on a Handler while auto refresh is enabled, the
 * banner has been marked visible and it is not paused. Each setter updates its flag and calls
 * updateRefreshSchedule, which posts or cancels the callback only when the desired state differs
 * from refreshScheduled. After the callback fires it clears refreshScheduled, so the next refresh
 * is posted only by a later state change or updateRefreshSchedule call.
 */
package com.belbelix.sdk.banner;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.belbelix.sdk.logger.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

class AutoRefreshController {

    @Nullable
    private volatile RefreshListener refreshListener;
    @Nullable
    private volatile Runnable refreshRunnable;

    @NonNull
    private final Handler handler = new Handler();

    /**
     * Non-positive values, including this -1 default, fall back to 30000 ms in getRefreshInterval;
     * for example setRefreshInterval(0) yields a 30 s delay.
     */
    private int refreshInterval = -1;

    private AtomicBoolean autoRefreshEnabled = new AtomicBoolean(true);
    private AtomicBoolean refreshScheduled = new AtomicBoolean(false);

    /**
     * Only ever set to true in this class.
     */
    private boolean visible;
    private boolean paused;

    synchronized void setRefreshListener(@Nullable RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private int getRefreshInterval() {
        return refreshInterval > 0 ? refreshInterval : 30000;
    }

    void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    void setAutoRefreshEnabled(boolean autoRefreshEnabled) {
        this.autoRefreshEnabled.set(autoRefreshEnabled);
        updateRefreshSchedule();
    }

    boolean isAutoRefreshEnabled() {
        return autoRefreshEnabled.get();
    }

    @UiThread
    void setVisible() {
        this.visible = true;
        updateRefreshSchedule();
    }

    @UiThread
    void setResumed() {
        this.paused = false;
        updateRefreshSchedule();
    }

    @UiThread
    void setPaused() {
        this.paused = true;
        updateRefreshSchedule();
    }

    void updateRefreshSchedule() {
        final boolean shouldRefresh = autoRefreshEnabled.get()
                && visible
                && !paused
                && getRefreshInterval() > 0;

        synchronized (this) {
            if (shouldRefresh != refreshScheduled.get()) {
                refreshScheduled.set(shouldRefresh);
                if (shouldRefresh) {
                    handler.removeCallbacks(refreshRunnable);
                    // The listener is captured at posting time, so a later setRefreshListener does
                    // not change a refresh that is already posted.
                    refreshRunnable = new RefreshRunnable(refreshListener);
                    handler.postDelayed(refreshRunnable, getRefreshInterval());
                    Logger.debug("Auto refresh for banner is enabled: " + getRefreshInterval() + "ms");
                } else {
                    handler.removeCallbacks(refreshRunnable);
                    Logger.warn("Auto refresh for banner is disabled");
                }
            }
        }
    }

    interface RefreshListener {
        void onRefresh();
    }

    private final class RefreshRunnable implements Runnable {
        @Nullable
        private final RefreshListener listener;

        private RefreshRunnable(@Nullable RefreshListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            handler.removeCallbacks(this);
            // refreshScheduled is cleared only after the listener returns, so an
            // updateRefreshSchedule made inside onRefresh still sees it set and posts nothing.
            if (refreshScheduled.get()) {
                if (listener != null) {
                    listener.onRefresh();
                }
                refreshScheduled.set(false);
            }
        }

    }

}
