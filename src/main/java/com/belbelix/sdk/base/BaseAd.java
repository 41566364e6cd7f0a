/*
 * Drives one ad's load: reloadAd runs a get-ad request on a Loader, and the commands of an OK
 * reply are queued and tried one at a time, each through an adapter the subclass builds. The
 * adapter's listener reports back, and on a load failure calls loadNextCommand to try the next
 * command; when the queue runs out the load fails with ERROR, while a missing or non-OK reply
 * fails with EMPTY. adState, currentCommand and adapter are the state the listener reads to drop
 * stale events. Activity lifecycle calls are passed on to the current adapter.
 */
package com.belbelix.sdk.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.network.GetAdCall;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.MediationResponse;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.Set;

/**
 * Loads an ad: handshake when needed, get-ad call, then the reply's commands in order until an
 * adapter loads. Subclasses build the adapters and tell their callbacks.
 */
public abstract class BaseAd implements Ad {

    /**
     * Bound to the main looper; the listener posts every adapter event here, so the state of this
     * ad is changed on the UI thread.
     */
    protected static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    @NonNull
    protected final Context context;
    @NonNull
    protected final String adUnitId;
    @NonNull
    private final AdType adType;
    @NonNull
    protected final BannerSize bannerSize;
    @NonNull
    private final Set<String> availableAdapters;
    @NonNull
    protected final AdUnitStorage adUnitStorage;

    /**
     * Goes to LOADING on reload, then LOADED, SHOWN or CLICK through the listener, or FAILED;
     * isReady is true only in LOADED.
     */
    @NonNull
    protected AdState adState = AdState.INITIAL;
    @Nullable
    public MediationAdapter adapter;
    /**
     * The command whose adapter is live; the listener compares against it by identity to ignore
     * events of a replaced adapter, and it is nulled on failure and on destroy so that late events
     * are dropped.
     */
    @Nullable
    MediationCommand currentCommand;
    /**
     * Commands of the current reply still to try, in the reply's order.
     */
    @NonNull
    private final Queue<MediationCommand> pendingCommands = new ArrayDeque<>();
    @Nullable
    private Loader loader;

    protected BaseAd(@NonNull Context context, @NonNull String adUnitId, @NonNull AdType adType,
            @NonNull BannerSize bannerSize, @NonNull Set<String> availableAdapters,
            @NonNull AdUnitStorage adUnitStorage) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.bannerSize = bannerSize;
        this.availableAdapters = availableAdapters;
        this.adUnitStorage = adUnitStorage;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean isReady() {
        return adState == AdState.LOADED;
    }

    protected void setAdState(@NonNull AdState adState) {
        this.adState = adState;
    }

    /**
     * Starts a new load; a load still running is dropped.
     */
    @UiThread
    @Override
    public void reloadAd() {
        // Releasing the old loader and clearing the queue keeps commands of an earlier reply out
        // of this load; the live adapter stays until loadNextCommand builds its successor.
        releaseLoader();
        pendingCommands.clear();
        setAdState(AdState.LOADING);
        loader = new Loader("BaseAd-" + adUnitId);
        loader.startLoading(new GetAdLoadable(context, new GetAdCall(adUnitId, availableAdapters, adType,
                bannerSize, null, null, adUnitStorage, new HttpClient())), new Loader.Callback() {
            @Override
            public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
                releaseLoader();
                final MediationResponse response = ((GetAdLoadable) loadable).getResponse();
                // A reply that arrives but is not OK reports EMPTY; only an IOException reports
                // ERROR.
                if (response == null || response.getStatus() != ResponseStatus.OK) {
                    failLoad(ResponseStatus.EMPTY);
                } else {
                    loadMediationSuccess(response);
                }
            }

            @Override
            public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
                // A canceled load tells the subclass nothing and leaves adState at LOADING.
                releaseLoader();
            }

            @Override
            public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
                releaseLoader();
                Logger.warn("Ad request for [" + adUnitId + "] failed: " + e.getMessage());
                failLoad(ResponseStatus.ERROR);
            }
        });
    }

    @CallSuper
    protected void loadMediationSuccess(@NonNull MediationResponse response) {
        // addAll appends, but reloadAd cleared the queue first, so the queue holds only this
        // reply's commands.
        pendingCommands.addAll(response.getCommands());
        // An OK reply that carries no commands fails as EMPTY.
        if (pendingCommands.isEmpty()) {
            failLoad(ResponseStatus.EMPTY);
        } else {
            loadNextCommand();
        }
    }

    /**
     * Builds and loads the adapter of the next command; a command that gives no adapter is
     * skipped. When none is left the load fails.
     */
    @UiThread
    void loadNextCommand() {
        // Each pass takes the head: with commands A, B and C where A's adapter cannot be built, A
        // is logged and dropped, B's adapter replaces the old one and loads, and C waits until B
        // reports a failure.
        MediationCommand command;
        while ((command = pendingCommands.poll()) != null) {
            try {
                // The adapter is built before the old one is invalidated, so a command that throws
                // leaves the previous adapter and currentCommand untouched.
                final MediationAdapter next = buildMediationAdapter(command);
                invalidateAdapter();
                // Set before loadAd, so any event the new adapter posts is checked against this
                // command and not the old one.
                currentCommand = command;
                adapter = next;
                next.loadAd();
                return;
            } catch (InvalidConfigurationException e) {
                Logger.warn("Skipping [" + command.getAdNetworkId() + "] for [" + adUnitId + "]: " + e.getMessage());
            }
        }
        // Reached when the queue is empty, either because no remaining command could be built or
        // because the last adapter reported a failure.
        failLoad(ResponseStatus.ERROR);
    }

    private void failLoad(@NonNull ResponseStatus status) {
        // Clearing the command makes the listener ignore any further event of the last adapter.
        currentCommand = null;
        setAdState(AdState.FAILED);
        notifyOnAdFailed(status);
    }

    private void invalidateAdapter() {
        if (adapter != null) {
            adapter.invalidateAd();
            adapter = null;
        }
    }

    private void releaseLoader() {
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    @CallSuper
    @Override
    public void onActivityResumed() {
        if (adapter != null) {
            adapter.onActivityResumed();
        }
    }

    @CallSuper
    @Override
    public void onActivityPaused() {
        if (adapter != null) {
            adapter.onActivityPaused();
        }
    }

    @CallSuper
    @Override
    public void onActivityDestroyed() {
        // Drops the running request and every queued command, and nulling currentCommand makes
        // later adapter events ignored; the adapter is told of the destroy but stays referenced.
        releaseLoader();
        pendingCommands.clear();
        currentCommand = null;
        if (adapter != null) {
            adapter.onActivityDestroyed();
        }
    }

    @NonNull
    protected abstract MediationAdapter buildMediationAdapter(@NonNull MediationCommand command)
            throws InvalidConfigurationException;

    protected abstract void notifyOnAdLoaded();

    protected abstract void notifyOnAdFailed(@NonNull ResponseStatus status);

    protected abstract void notifyOnAdOpened();

    protected abstract void notifyOnAdClicked();

    protected abstract void notifyOnAdClosed();
}
