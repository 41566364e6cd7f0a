/*
 * Loads an ad through a second server request, then hands the work to a concrete adapter. loadAd
 * reports onStartLoad and starts a Loader on the get-ad loadable. onLoadCompleted takes the first
 * ShowAdCommand in the response, builds its adapter through initBelbelixAdapter and loads it. A
 * missing response, no ShowAdCommand, an invalid configuration or a network error each report
 * ERROR to the listener. invalidateAd marks this adapter destroyed, releases the loader and
 * invalidates the inner adapter, and lifecycle calls are forwarded to the inner adapter once one
 * exists.
 */
package com.belbelix.sdk.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.MediationCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationListener;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.parsers.MediationResponse;

import java.io.IOException;

/**
 * Server-side mediation: a second get-ad call, with the command's token and request data, gives
 * the show command whose adapter then loads and reports to the same listener.
 */
public abstract class ServerAdMediationAdapter<L extends MediationListener, A extends MediationAdapter>
        implements MediationAdapter, Loader.Callback {

    @NonNull
    protected final Context context;
    @NonNull
    protected final L mediationListener;
    @Nullable
    protected A adapter;
    /**
     * Set only by invalidateAd, and once it is true loadAd and interruptLoadAd return at once.
     */
    protected boolean isDestroyed;

    @NonNull
    private final GetAdLoadable loadable;
    /**
     * Non-null only while a request is in flight; every completion path and both teardown paths
     * release and clear it.
     */
    @Nullable
    private Loader loader;

    protected ServerAdMediationAdapter(@NonNull Context context, @NonNull GetServerAdCommand command,
            @NonNull GetAdLoadable loadable, @NonNull L mediationListener) {
        this.context = context;
        this.loadable = loadable;
        this.mediationListener = mediationListener;
    }

    protected abstract A initBelbelixAdapter(@NonNull ShowAdCommand command) throws InvalidConfigurationException;

    @Override
    public void loadAd() {
        if (isDestroyed) {
            return;
        }
        mediationListener.onStartLoad();
        loader = new Loader("ServerAd");
        loader.startLoading(loadable, this);
    }

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        // Released first so the loader is gone whether the response yields an adapter or a
        // failure.
        releaseLoader();
        final MediationResponse response = this.loadable.getResponse();
        if (response != null) {
            // Only the first ShowAdCommand is tried: success returns, and an
            // InvalidConfigurationException breaks out to report ERROR rather than trying later
            // commands.
            for (MediationCommand command : response.getCommands()) {
                if (command instanceof ShowAdCommand) {
                    try {
                        adapter = initBelbelixAdapter((ShowAdCommand) command);
                        adapter.loadAd();
                        return;
                    } catch (InvalidConfigurationException e) {
                        Logger.warn("Server ad can't be shown: " + e.getMessage());
                        break;
                    }
                }
            }
        }
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
        // A canceled load reports nothing to the listener, unlike an error.
        releaseLoader();
    }

    @Override
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
        releaseLoader();
        Logger.warn("Server ad request failed: " + e.getMessage());
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void interruptLoadAd() {
        if (isDestroyed) {
            return;
        }
        // invalidateAd sets isDestroyed, so a second interruptLoadAd returns early instead of
        // reporting another failure.
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void invalidateAd() {
        isDestroyed = true;
        releaseLoader();
        if (adapter != null) {
            adapter.invalidateAd();
        }
    }

    @Override
    public void onActivityResumed() {
        if (adapter != null) {
            adapter.onActivityResumed();
        }
    }

    @Override
    public void onActivityPaused() {
        if (adapter != null) {
            adapter.onActivityPaused();
        }
    }

    @Override
    public void onActivityDestroyed() {
        // Releases the loader but leaves isDestroyed false, unlike invalidateAd.
        releaseLoader();
        if (adapter != null) {
            adapter.onActivityDestroyed();
        }
    }

    private void releaseLoader() {
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }
}
