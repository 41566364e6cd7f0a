/*
 * Bridges one command's adapter to its BaseAd: each event is posted to the main looper and, once
 * there, checked against the ad's currentCommand, so events of an adapter the ad has moved past
 * are dropped. A load success sets LOADED, a load failure moves the ad to its next command, a show
 * in LOADED moves to SHOWN and hits the impression URLs, and a click moves to CLICK and hits the
 * click URLs after counting a missed impression. Each batch of URL hits runs on a new thread.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationListener;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.parsers.ClickResponse;
import com.belbelix.sdk.network.parsers.ImpressionResponse;

import java.util.List;

/**
 * Passes one command's adapter events to its ad, on the UI thread, and drops the events of a
 * command that is no longer the ad's current one. Shows and clicks hit the command's callback
 * URLs.
 */
public abstract class BaseMediationAdapterListener<A extends MediationAdapter, T extends BaseAd>
        implements MediationListener {

    @NonNull
    private final T ad;
    @NonNull
    protected final MediationCommand mediationCommand;

    protected BaseMediationAdapterListener(@NonNull T ad, @NonNull MediationCommand command) {
        this.ad = ad;
        this.mediationCommand = command;
    }

    /**
     * Compared by identity, not equality: a command of a newer reply with the same content still
     * makes this one unknown.
     */
    protected boolean isUnknownMediationCommand(@NonNull MediationCommand command) {
        return command != ad.currentCommand;
    }

    @Override
    public void onStartLoad() {
        Logger.debug("Loading ad of [" + mediationCommand.getAdNetworkId() + "] for [" + ad.adUnitId + "]");
    }

    @Override
    public void onBannerLoaded() {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                onBannerLoaded(mediationCommand);
            }
        });
    }

    protected void onBannerLoaded(@NonNull MediationCommand command) {
        if (isUnknownMediationCommand(command)) {
            return;
        }
        // The state is set before the callback, so isReady is already true inside it.
        ad.setAdState(AdState.LOADED);
        ad.notifyOnAdLoaded();
    }

    @Override
    public void onFailedToLoad(@NonNull AdapterStatus status) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the current command's failure moves the queue on; a stale adapter's late
                // failure would otherwise skip a command of the live load.
                if (!isUnknownMediationCommand(mediationCommand)) {
                    ad.loadNextCommand();
                }
            }
        });
    }

    @Override
    public void onBannerShow(@NonNull final List<String> impressionUrls) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                // One impression per loaded ad, however often the adapter reports a show.
                if (isUnknownMediationCommand(mediationCommand) || ad.adState != AdState.LOADED) {
                    return;
                }
                registerShow(impressionUrls);
                ad.notifyOnAdOpened();
            }
        });
    }

    @Override
    public void onBannerClicked(@NonNull final List<String> clickUrls, @NonNull final List<String> impressionUrls) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (isUnknownMediationCommand(mediationCommand)) {
                    return;
                }
                // A click on an ad whose impression was not counted yet counts it first.
                if (ad.adState == AdState.LOADED) {
                    registerShow(impressionUrls);
                }
                // Every click that passes the check sets CLICK and hits the click URLs, so a
                // second click reports again; only the impression is guarded by state.
                ad.setAdState(AdState.CLICK);
                hitUrls(clickUrls, true);
                ad.notifyOnAdClicked();
            }
        });
    }

    @Override
    public void onBannerClose() {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isUnknownMediationCommand(mediationCommand)) {
                    ad.notifyOnAdClosed();
                }
            }
        });
    }

    private void registerShow(@NonNull List<String> impressionUrls) {
        // SHOWN is set before the URLs are hit, so a repeated show report finds the state past
        // LOADED and is dropped.
        ad.setAdState(AdState.SHOWN);
        hitUrls(impressionUrls, false);
    }

    /**
     * Posted even from the UI thread, so an event reported while another is being handled comes
     * after it.
     */
    private static void onUiThread(@NonNull Runnable runnable) {
        BaseAd.UI_HANDLER.post(runnable);
    }

    /**
     * Hits each URL with a GET, off the UI thread; a failure is only logged.
     */
    private static void hitUrls(@NonNull final List<String> urls, final boolean clicks) {
        if (urls.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One client per batch, on the new thread named "Callbacks", so the UI thread
                // never waits on the network.
                final HttpClient httpClient = new HttpClient();
                for (String url : urls) {
                    try {
                        final String reply = httpClient.execute(new HttpRequest.Builder().setUrl(url).build()).getContent();
                        // The reply is parsed as a ClickResponse or ImpressionResponse only to log
                        // its status.
                        Logger.debug((clicks ? "Click " : "Impression ") + url + ": "
                                + (clicks ? new ClickResponse.Builder(reply).build().getStatus()
                                : new ImpressionResponse.Builder(reply).build().getStatus()));
                    } catch (Exception e) {
                        // Any exception, including one from parsing the reply, is logged and the
                        // loop goes on with the next URL.
                        Logger.warn("Failed to hit [" + url + "]: " + e.getMessage());
                    }
                }
            }
        }, "Callbacks").start();
    }
}
