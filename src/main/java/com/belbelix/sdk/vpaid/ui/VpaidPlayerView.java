/*
 * Hosts the player web view with a centred progress bar on top, and wires the JavaScript bridge,
 * the page client and the activity callbacks to itself. Attaching to a window starts a chain: page
 * loaded leads to initAd, AdLoaded leads to startAd, and AdStarted hides the progress bar and
 * tells the listener. Pause and resume of the activity become pauseAd and resumeAd. Every creative
 * event passes through onVpaidEvent, which updates the player state, records the tracking and then
 * notifies the ad listener. Detaching unhooks the bridge and the callbacks and destroys the web
 * view, which cancels pending timeouts.
 */
package com.belbelix.sdk.vpaid.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belbelix.sdk.vast.VideoAdPlayerViewListener;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VideoPlayerViewProxy;
import com.belbelix.sdk.vast.util.VASTLog;
import com.belbelix.sdk.vpaid.VpaidEventTrackerWrapper;
import com.belbelix.sdk.vpaid.VpaidJavascriptInterface;
import com.belbelix.sdk.vpaid.player.VpaidPlayer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plays a VPAID creative: loads the player page, inits and starts the ad once the page and then
 * the creative are ready, turns the creative's events into trackings and listener calls, and
 * pauses and resumes it with the activity. A call the creative leaves unanswered fails the ad.
 */
@SuppressLint("ViewConstructor")
public class VpaidPlayerView extends FrameLayout implements VideoPlayerViewProxy,
        VpaidJavascriptInterface.Listener, VpaidWebViewClient.PageListener, SimpleActivityCallbacks.Listener {

    @NonNull
    private final VpaidJavascriptInterface javascriptInterface;
    @NonNull
    private final VpaidEventTrackerWrapper tracker;
    @NonNull
    private final VpaidPlayer player;
    @NonNull
    private final ProgressBar progressBar;
    /**
     * Null means the ad is not paused and resumed along with an activity.
     */
    @Nullable
    private final SimpleActivityCallbacks lifecycleCallbacks;
    @Nullable
    private VideoAdPlayerViewListener listener;

    /**
     * Shared by every call to the creative. A missed answer is fed back as an AdError event, so it
     * takes the same path as an error from the creative: tracked as 901, state set to STOPPED,
     * then listener.onError().
     */
    private final Runnable onTimeout = new Runnable() {
        @Override
        public void run() {
            VASTLog.e("VPAID creative did not answer in time");
            onVpaidEvent("AdError", null);
        }
    };

    private VpaidPlayerView(@NonNull Context context, @NonNull VpaidJavascriptInterface javascriptInterface,
            @NonNull VpaidEventTrackerWrapper tracker, @NonNull VpaidPlayer player,
            @NonNull ProgressBar progressBar, @Nullable SimpleActivityCallbacks lifecycleCallbacks) {
        super(context);
        this.javascriptInterface = javascriptInterface;
        this.tracker = tracker;
        this.player = player;
        this.progressBar = progressBar;
        this.lifecycleCallbacks = lifecycleCallbacks;
        final VpaidWebView webView = player.getWebView();
        // The web view is added first, so the progress bar added after it draws on top until the
        // creative starts.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The bridge object is added before any page load, so the page's script can find it under
        // NAME when it runs.
        webView.addJavascriptInterface(javascriptInterface, VpaidJavascriptInterface.NAME);
        webView.getVpaidWebViewClient().setListener(this);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setListener(@Nullable VideoAdPlayerViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The bridge listener is set only while the view is attached; the bridge drops events that
        // arrive with no listener set.
        javascriptInterface.setListener(this);
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.setListener(this);
            // Registered on the application, which reports every activity; the callbacks object
            // filters for its own.
            lifecycleCallbacks.activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        // Loading starts only on attach, so a view that is built but never shown never runs the
        // creative.
        player.load();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared first, so a bridge event already queued on the main thread finds no listener
        // when it runs and does nothing.
        javascriptInterface.setListener(null);
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        // Destroying the web view also cancels every pending wait through VpaidWebView.destroy(),
        // so no onTimeout fires for a view that has left the window.
        player.getWebView().destroy();
    }

    @Override
    public void onPageLoaded() {
        // The state must reach PAGE_LOADED before initAd, or the validator refuses the call.
        player.onPageLoaded();
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The size is the whole screen in density-independent pixels, not the size of this view.
        // For example, 1080×1920 at density 3.0 gives 360 by 640. The casts truncate, so
        // 1080/2.625 = 411.4 becomes 411.
        player.initAd((int) (metrics.widthPixels / metrics.density), (int) (metrics.heightPixels / metrics.density), onTimeout);
    }

    @Override
    public void onPageError() {
        // A page that fails to load is handled like a creative error: the tracker records 901 and
        // the listener gets onError().
        onVpaidEvent("AdError", null);
    }

    @Override
    public void onPaused() {
        // Refused by the validator unless the ad is STARTED, so a pause before the start, or while
        // already paused, does nothing.
        player.pauseAd(onTimeout);
    }

    @Override
    public void onResumed() {
        player.resumeAd(onTimeout);
    }

    @Override
    public void onVpaidEvent(@NonNull String event, @Nullable String argsJson) {
        // STOPPED is final for this view. Once AdStopped, AdSkipped or AdError has been handled,
        // later events reach neither the tracker nor the listener; this includes a late timeout or
        // a second AdError.
        if (player.getState() == VpaidPlayer.State.STOPPED) {
            return;
        }
        // The player goes first so its state is already LOADED when startAd checks it below; the
        // order is required for startAd to be allowed.
        player.onEvent(event);
        tracker.track(event);
        switch (event) {
            case "AdLoaded":
                player.startAd(onTimeout);
                break;
            case "AdStarted":
                progressBar.setVisibility(GONE);
                if (listener != null) {
                    listener.onStarted();
                }
                break;
            case "AdVideoComplete":
                if (listener != null) {
                    listener.onCompleted();
                }
                break;
            case "AdClickThru":
                onClickThru(argsJson);
                break;
            case "AdSkipped":
            case "AdStopped":
            // AdUserClose tells the listener the ad closed but, unlike AdStopped and AdSkipped,
            // leaves the player state as it is, so later events are still handled.
            case "AdUserClose":
                if (listener != null) {
                    listener.onClosed();
                }
                break;
            case "AdError":
                if (listener != null) {
                    listener.onError();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The arguments are VPAID's (url, id, playerHandles): when the player handles the click it
     * opens the URL, or the ad's click-through when the creative gives none.
     */
    private void onClickThru(@Nullable String argsJson) {
        String url = null;
        boolean playerHandles = false;
        try {
            // A null argument string is read as an empty array, which leaves url null and
            // playerHandles false.
            final JSONArray args = new JSONArray(argsJson == null ? "[]" : argsJson);
            // isNull is checked first because optString would turn a JSON null into the text
            // "null".
            url = args.isNull(0) ? null : args.optString(0);
            playerHandles = args.optBoolean(2);
        } catch (JSONException e) {
            // Only the constructor can throw here, so bad JSON leaves url null and playerHandles
            // false: nothing opens, but the click still reaches the listener.
            VASTLog.e("Bad AdClickThru arguments: " + argsJson);
        }
        if (playerHandles) {
            // An empty URL from the creative falls back to the ad's click-through. For example,
            // the arguments ["", "id", true] open the click-through, while ["", "id", false] open
            // nothing.
            final String target = TextUtils.isEmpty(url) ? player.getClickThroughUrl() : url;
            if (!TextUtils.isEmpty(target)) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that need not be
                    // an activity.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    VASTLog.e("Cannot open " + target);
                }
            }
        }
        // The listener hears every AdClickThru, whether or not a URL was opened.
        if (listener != null) {
            listener.onClick();
        }
    }

    public static class Builder {
        @Nullable
        private VpaidJavascriptInterface javascriptInterface;
        @Nullable
        private VpaidEventTrackerWrapper tracker;
        @Nullable
        private VpaidPlayer player;
        @Nullable
        private ProgressBar progressBar;
        @Nullable
        private SimpleActivityCallbacks lifecycleCallbacks;

        public Builder setVpaidJavascriptInterface(VpaidJavascriptInterface javascriptInterface) {
            this.javascriptInterface = javascriptInterface;
            return this;
        }

        /**
         * The creative plays from the page, so the model adds nothing the parts do not hold.
         */
        public Builder setVastModel(VastModel vastModel) {
            return this;
        }

        public Builder setEventTracker(VpaidEventTrackerWrapper tracker) {
            this.tracker = tracker;
            return this;
        }

        public Builder setVpaidPlayer(@Nullable VpaidPlayer player) {
            this.player = player;
            return this;
        }

        public Builder setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
            return this;
        }

        public Builder setLifecycleCallbacks(@Nullable SimpleActivityCallbacks lifecycleCallbacks) {
            this.lifecycleCallbacks = lifecycleCallbacks;
            return this;
        }

        /**
         * @return the view, or null when a part is missing (the player has no page without the
         * raw template)
         */
        @Nullable
        public VpaidPlayerView build(Context context) {
            // The lifecycle callbacks are optional; without them the ad is not paused and resumed
            // with the activity.
            if (javascriptInterface == null || tracker == null || player == null || progressBar == null) {
                return null;
            }
            return new VpaidPlayerView(context, javascriptInterface, tracker, player, progressBar, lifecycleCallbacks);
        }
    }
}
