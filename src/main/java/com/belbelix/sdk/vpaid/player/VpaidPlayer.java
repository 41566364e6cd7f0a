/*
 * Holds the player page and the state of the creative inside it. Each outgoing call (initAd,
 * startAd, pauseAd, resumeAd) first asks the validator whether the current state permits it. It
 * then goes through the web view, which starts a timeout for the event that answers it. Each
 * incoming event first clears any waiting timeout for that event name and then moves the state. An
 * event that stops the ad also cancels every pending timeout.
 */
package com.belbelix.sdk.vpaid.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.VASTLog;
import com.belbelix.sdk.vpaid.ui.VpaidWebView;

/**
 * Drives the creative in the player page through the VPAID calls, each allowed only in the states
 * the validator gives and answered by its event in time; the creative's events move the state on.
 */
public class VpaidPlayer {

    /**
     * Moves from CREATED to PAGE_LOADED on the page load, then to LOADED, STARTED and PAUSED on
     * the creative's answers. VpaidPlayerView drops every event once the state is STOPPED.
     */
    public enum State {CREATED, PAGE_LOADED, LOADED, STARTED, PAUSED, STOPPED}

    @NonNull
    private final String html;
    @NonNull
    private final VpaidWebView webView;
    @NonNull
    private final VpaidPlayerStateValidator validator;
    @Nullable
    private final String clickThroughUrl;
    /**
     * Starts at CREATED, so the validator refuses every call until onPageLoaded moves it on.
     */
    @NonNull
    private State state = State.CREATED;

    private VpaidPlayer(@NonNull String html, @NonNull VpaidWebView webView,
            @NonNull VpaidPlayerStateValidator validator, @Nullable String clickThroughUrl) {
        this.html = html;
        this.webView = webView;
        this.validator = validator;
        this.clickThroughUrl = clickThroughUrl;
    }

    @NonNull
    public VpaidWebView getWebView() {
        return webView;
    }

    @NonNull
    public State getState() {
        return state;
    }

    /**
     * The ad's click-through, for a click the creative leaves to the player without a URL.
     */
    @Nullable
    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public void load() {
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }

    public void onPageLoaded() {
        // Only the first page load moves the state. A later call leaves LOADED, STARTED or PAUSED
        // as it is.
        if (state == State.CREATED) {
            state = State.PAGE_LOADED;
        }
    }

    public void initAd(int width, int height, @NonNull Runnable onTimeout) {
        // The size goes in as literal JavaScript arguments; for example, width 360 and height 640
        // become avoVpaid.initAd(360,640);.
        call("initAd", width + "," + height, "AdLoaded", onTimeout);
    }

    public void startAd(@NonNull Runnable onTimeout) {
        call("startAd", "", "AdStarted", onTimeout);
    }

    public void pauseAd(@NonNull Runnable onTimeout) {
        call("pauseAd", "", "AdPaused", onTimeout);
    }

    public void resumeAd(@NonNull Runnable onTimeout) {
        call("resumeAd", "", "AdPlaying", onTimeout);
    }

    private void call(@NonNull String method, @NonNull String args, @NonNull String answer, @NonNull Runnable onTimeout) {
        // A refused call is only logged. No script runs, no wait starts and onTimeout is never
        // run, so the caller gets no sign of the refusal.
        if (!validator.isAllowed(state, method)) {
            VASTLog.w("VPAID [" + method + "] is not allowed in state " + state);
            return;
        }
        webView.callVpaid(method, args, answer, onTimeout);
    }

    /**
     * The creative sent an event.
     */
    public void onEvent(@NonNull String event) {
        // Each event name ends the wait keyed by that same name: AdLoaded ends the wait started by
        // initAd, AdStarted the one from startAd, and AdPlaying the one from resumeAd.
        webView.getTimeoutController().answered(event);
        switch (event) {
            case "AdLoaded":
                state = State.LOADED;
                break;
            case "AdStarted":
            // AdPlaying answers resumeAd, so a resumed ad returns to STARTED and can be paused
            // again.
            case "AdPlaying":
                state = State.STARTED;
                break;
            case "AdPaused":
                state = State.PAUSED;
                break;
            case "AdStopped":
            case "AdSkipped":
            case "AdError":
                state = State.STOPPED;
                // No answer is expected after a stop, so all pending waits are dropped and none of
                // their onTimeout actions will run.
                webView.getTimeoutController().cancelAll();
                break;
            default:
                break;
        }
    }

    public static class Builder {
        @Nullable
        private String html;
        @Nullable
        private VpaidWebView webView;
        @Nullable
        private VpaidPlayerStateValidator validator;
        @Nullable
        private String clickThroughUrl;

        public Builder setVpaidPlayerHtml(@Nullable String html) {
            this.html = html;
            return this;
        }

        public Builder setVpaidWebView(VpaidWebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder setStateValidator(VpaidPlayerStateValidator validator) {
            this.validator = validator;
            return this;
        }

        public Builder setClickThroughUrl(@Nullable String clickThroughUrl) {
            this.clickThroughUrl = clickThroughUrl;
            return this;
        }

        /**
         * @return the player, or null without the page, the web view or the validator
         */
        @Nullable
        public VpaidPlayer build() {
            // The click-through may stay null; the page, the web view and the validator are
            // required.
            return html == null || webView == null || validator == null ? null
                    : new VpaidPlayer(html, webView, validator, clickThroughUrl);
        }
    }
}
