/*
 * Interstitial adapter whose ad is fetched from the server through a GetAdLoadable, with the
 * loading handled by ServerAdMediationAdapter. When the base class turns a show command into an
 * inner adapter, initBelbelixAdapter builds a MraidInterstitialAdapter. That adapter uses this
 * adapter's activity and its listener cast to the interstitial type. showAd then forwards to the
 * inner adapter.
 */
package com.belbelix.sdk.interstitial.adapters;

import android.app.Activity;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.belbelix.sdk.adapters.ServerAdMediationAdapter;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationAdapter;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationListener;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.network.GetAdLoadable;

public class ServerInterstitialAdapter
        extends ServerAdMediationAdapter
        implements InterstitialMediationAdapter {

    @NonNull
    private final Activity activity;


    public ServerInterstitialAdapter(
            @NonNull final Activity activity,
            @NonNull final GetServerAdCommand command,
            @NonNull final GetAdLoadable loadable,
            @NonNull final InterstitialMediationListener listener
    ) {
        super(activity, command, loadable, listener);
        // The activity is kept here as well, for building the MRAID adapter.
        this.activity = activity;
    }

    @CallSuper
    @UiThread
    @Override
    public void showAd() {
        // Does nothing until the server load has produced an adapter. The cast matches
        // initBelbelixAdapter, which here only returns MraidInterstitialAdapter.
        if (adapter != null) {
            ((MraidInterstitialAdapter) adapter).showAd();
        }
    }

    /**
     * @param command the command carrying the ad markup and callbacks
     * @return mraid adapter
     * @throws InvalidConfigurationException if {@link MraidInterstitialAdapter} not configured correctly
     */
    @Override
    protected MediationAdapter initBelbelixAdapter(@NonNull final ShowAdCommand command)
            throws InvalidConfigurationException {
        // Any InvalidConfigurationException from the MRAID constructor, such as one caused by
        // empty HTML, propagates to the base class.
        return buildMraidAdapter(command);
    }

    /**
     * This is protected so a subclass can substitute its own MRAID adapter. The result must still
     * be a MraidInterstitialAdapter, because showAd casts to that type.
     */
    protected MraidInterstitialAdapter buildMraidAdapter(@NonNull final ShowAdCommand command)
            throws InvalidConfigurationException {
        // The listener cast matches the InterstitialMediationListener type this class's
        // constructor requires, so events go to the same listener as the server adapter's.
        return new MraidInterstitialAdapter(
                activity,
                command.getHtml(),
                command.getCallbacks(),
                (InterstitialMediationListener) mediationListener
        );
    }

}
