/*
 * Hears the lifecycle of every activity in the application once registered there. It forwards only
 * the pause and resume of the activity given to the constructor.
 */
package com.belbelix.sdk.vpaid.ui;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.ui.ActivityLifecycleCallbacksAdapter;

/**
 * Passes on the pause and resume of one activity.
 */
public class SimpleActivityCallbacks extends ActivityLifecycleCallbacksAdapter {

    /**
     * Package-visible so the player view can reach the application through it to register and
     * unregister these callbacks.
     */
    @NonNull
    final Activity activity;
    @Nullable
    private Listener listener;

    public SimpleActivityCallbacks(@NonNull Activity activity) {
        this.activity = activity;
    }

    void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The check compares identity, so events from other activities of the app, and events
        // arriving while no listener is set, are ignored.
        if (activity == this.activity && listener != null) {
            listener.onPaused();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == this.activity && listener != null) {
            listener.onResumed();
        }
    }

    interface Listener {
        void onPaused();

        void onResumed();
    }
}
