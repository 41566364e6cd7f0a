/*
 * Server-driven banner adapter. The ServerAdMediationAdapter superclass handles the ad request,
 * and its initBelbelixAdapter hook wraps the response's HTML and callbacks in an
 * MraidBannerAdapter tied to this object's activity and container. registerImpression is passed on
 * to that inner adapter once the superclass has stored it in adapter. The inner adapter reports to
 * the superclass's mediationListener, cast back to BannerMediationListener.
 */
package com.belbelix.sdk.banner.adapters;

import android.app.Activity;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.ViewGroup;

import com.belbelix.sdk.adapters.ServerAdMediationAdapter;
import com.belbelix.sdk.banner.mediation.BannerMediationAdapter;
import com.belbelix.sdk.banner.mediation.BannerMediationListener;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.network.GetAdLoadable;

/**
 * Builds an MraidBannerAdapter from the server response through initBelbelixAdapter.
 */
public class MraidServerBannerAdapter extends ServerAdMediationAdapter
        implements BannerMediationAdapter {

    @NonNull
    private final Activity activity;
    @NonNull
    private final ViewGroup container;

    @Override
    protected MediationAdapter initBelbelixAdapter(@NonNull ShowAdCommand showAdCommand) throws InvalidConfigurationException {
        // An InvalidConfigurationException from the inner constructor, for example when the
        // response HTML is empty, propagates to whoever calls this hook.
        return buildMraidAdapter(showAdCommand);
    }

    public MraidServerBannerAdapter(@NonNull final Activity activity,
                                    @NonNull final ViewGroup container,
                                    @NonNull final GetServerAdCommand getServerAdCommand,
                                    @NonNull final GetAdLoadable getAdLoadable,
                                    @NonNull final BannerMediationListener listener) {

        // The banner listener goes to the superclass as a general mediation listener, and
        // buildMraidAdapter casts it back to BannerMediationListener.
        super(activity, getServerAdCommand, getAdLoadable, listener);

        this.activity = activity;
        this.container = container;
    }

    @CallSuper
    @UiThread
    @Override
    public void registerImpression() {
        // adapter stays null until the superclass builds it. The cast relies on
        // initBelbelixAdapter producing an MraidBannerAdapter.
        if (adapter != null) {
            ((MraidBannerAdapter) adapter).registerImpression();
        }
    }


    protected MraidBannerAdapter buildMraidAdapter(@NonNull final ShowAdCommand showAdCommand)
            throws InvalidConfigurationException {

        // Each call builds a new inner adapter from the ShowAdCommand's HTML and callbacks. The
        // cast holds because the constructor above handed the superclass a
        // BannerMediationListener.
        return new MraidBannerAdapter(activity, container,
                showAdCommand.getHtml(), showAdCommand.getCallbacks(), (BannerMediationListener) mediationListener);
    }

}
