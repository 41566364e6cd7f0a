/*
 * Shows HTML interstitials by starting MraidActivity, and turns events from an
 * MRAIDBroadcastReceiver into listener calls. Loading needs no network: loadAd reports start and
 * success at once. invalidateAd runs on destroy, hide, error or an interrupted load; it
 * unregisters the receiver and sets a flag. Once that flag is set, loadAd and every event handler
 * return early, so at most one terminal event reaches the listener. A click is reported at most
 * once per adapter.
 */
package com.belbelix.sdk.interstitial.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.belbelix.sdk.interstitial.mediation.InterstitialMediationAdapter;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationListener;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mraid.MRAIDBroadcastReceiver;
import com.belbelix.sdk.mraid.MraidActivity;
import com.belbelix.sdk.network.parsers.Callbacks;

public class MraidInterstitialAdapter implements
        InterstitialMediationAdapter,
        MRAIDBroadcastReceiver.Listener {

    @NonNull
    private final InterstitialMediationListener listener;
    @NonNull
    private final String html;
    @NonNull
    private final Callbacks callbacks;
    @NonNull
    private final Activity activity;
    @Nullable
    private MRAIDBroadcastReceiver receiver;

    /**
     * Never reset once set. Each event handler, loadAd and interruptLoadAd check it first.
     */
    private boolean invalidated;
    /**
     * Set after the first reported click, so repeated click events produce a single
     * onBannerClicked.
     */
    private boolean clicked;

    public MraidInterstitialAdapter(
            @NonNull final Activity activity,
            @Nullable final String html,
            @NonNull final Callbacks callbacks,
            @NonNull final InterstitialMediationListener listener
    ) throws InvalidConfigurationException {
        this.activity = activity;
        // The activity is assigned before this check, but the throw means no adapter object is
        // returned.
        if (TextUtils.isEmpty(html)) {
            throw new InvalidConfigurationException(
                    "MRAID controller received illegal one or more parameters"
            );
        }
        this.html = html;
        this.callbacks = callbacks;
        this.listener = listener;
        // Created with this adapter as its listener. invalidateAd unregisters it and drops the
        // reference, so unregister runs at most once.
        this.receiver = new MRAIDBroadcastReceiver(activity, this);
    }

    @UiThread
    @Override
    public void onActivityPaused() {
    }

    @UiThread
    @Override
    public void onActivityResumed() {
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @UiThread
    @Override
    public void loadAd() {
        if (invalidated) {
            return;
        }
        // Start and loaded are reported back to back, because the HTML is already in hand.
        listener.onStartLoad();
        listener.onBannerLoaded();
    }

    @Override
    public void interruptLoadAd() {
        if (invalidated) {
            return;
        }
        // The adapter is invalidated before the failure is reported, so any later broadcast event
        // is ignored.
        invalidateAd();
        listener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void invalidateAd() {
        invalidated = true;
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }

    @UiThread
    @Override
    public void showAd() {
        try {
            // The HTML is passed to the activity through the intent.
            activity.startActivity(MraidActivity.buildIntent(activity, html));
        } catch (ActivityNotFoundException e) {
            Logger.warn(
                    "MraidActivity not found. Did you declare MraidActivity in your manifest?"
            );
            // The ad cannot be shown, so it ends as a hidden one would: released and closed.
            mraidInterstitialHide();
        }
    }

    @Override
    public void mraidInterstitialShow() {
        if (invalidated) {
            return;
        }
        // This does not invalidate the adapter, so a repeated show event would report the
        // impression URLs again.
        listener.onBannerShow(callbacks.impressionUrls);
    }

    @Override
    public void mraidInterstitialHide() {
        if (invalidated) {
            return;
        }
        invalidateAd();
        listener.onBannerClose();
    }

    @Override
    public void mraidInterstitialClick() {
        if (invalidated) {
            return;
        }
        if (!clicked) {
            // Both click and impression URLs go to the listener, and the flag is set only after
            // the call returns.
            listener.onBannerClicked(callbacks.clickUrls, callbacks.impressionUrls);
            clicked = true;
        }
    }

    @Override
    public void mraidInterstitialError() {
        if (invalidated) {
            return;
        }
        // Errors are reported as a load failure even when they arrive after loading succeeded.
        invalidateAd();
        listener.onFailedToLoad(AdapterStatus.ERROR);
    }

}
