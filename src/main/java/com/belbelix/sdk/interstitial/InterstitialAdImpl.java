/*
 * Provides the interstitial ad unit on top of the shared BaseAd flow by turning each mediation
 * command into an adapter. The inner factory builds a network adapter picked by id for client
 * commands, a ServerInterstitialAdapter around a GetAdCall for server commands, and a
 * MraidInterstitialAdapter over HTML for show commands. Every adapter gets a
 * CommandMediationListener tied to this ad and its command. Base-class events reach the optional
 * callback through the notify methods, and showAd only forwards to the adapter once the ad is
 * ready.
 */
package com.belbelix.sdk.interstitial;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.BaseAd;
import com.belbelix.sdk.base.BaseMediationAdapterListener;
import com.belbelix.sdk.base.GetClientAdCommand;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.MediationCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.device.DeviceUtils;
import com.belbelix.sdk.interstitial.adapters.MraidInterstitialAdapter;
import com.belbelix.sdk.interstitial.adapters.ServerInterstitialAdapter;
import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;
import com.belbelix.sdk.interstitial.mediation.InterstitialAdapters;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationAdapter;
import com.belbelix.sdk.interstitial.mediation.InterstitialMediationListener;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.network.GetAdCall;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.user.UserDataStorage;

class InterstitialAdImpl extends BaseAd
        implements InterstitialAd {

    /**
     * Optional. Every notify method checks it for null, so events that happen while no callback is
     * set are dropped and never replayed.
     */
    @Nullable
    private InterstitialAdCallback callback;

    @NonNull
    @Override
    @UiThread
    protected MediationAdapter buildMediationAdapter(@NonNull final MediationCommand command)
            throws InvalidConfigurationException {
        // Delegates to createMediationAdapter, so each command gets its own listener and factory
        // rather than sharing one.
        return createMediationAdapter(command);
    }

    InterstitialAdImpl(@NonNull final Activity activity, @NonNull final String adUnitId) {
        // Type and size are fixed for interstitials, and the storage is looked up by unit id and
        // type. The same values are reused by the factory's server call, so server requests
        // describe this unit consistently.
        super(
                activity,
                adUnitId,
                AdType.INTERSTITIAL,
                BannerSize.BANNER_SIZE_INTERSTITIAL,
                InterstitialAdapters.getAvailableNames(),
                AdUnitStorage.getInstance(adUnitId, AdType.INTERSTITIAL)
        );
    }

    @RequiresPermission("android.permission.INTERNET")
    @UiThread
    @Override
    public void reloadAd() {
        // Overridden only to carry the INTERNET permission and UI-thread annotations. The
        // behaviour is entirely the base class's.
        super.reloadAd();
    }

    @Nullable
    @Override
    public InterstitialAdCallback getCallback() {
        return callback;
    }

    @Override
    public void setCallback(@Nullable final InterstitialAdCallback callback) {
        this.callback = callback;
    }

    @UiThread
    @Override
    public void showAd() {
        // When the ad is not ready, nothing is shown and only a log line is written, and the
        // callback is not told. The cast below holds for adapters built here, because all three
        // factory methods return InterstitialMediationAdapter.
        if (isReady()) {
            if (adapter != null) {
                ((InterstitialMediationAdapter) this.adapter).showAd();
            }
        } else {
            Logger.info("Can't show ad ID: " + adUnitId + ". Cause it's not ready. State is " + adState);
        }
    }

    /**
     * The factory is a non-static inner class, so it reads the enclosing ad's context, adUnitId
     * and adUnitStorage. Which build overload runs is chosen by the command itself in
     * createMediationAdapter.
     */
    @VisibleForTesting
    class InterstitialAdapterFactory extends MediationAdapterFactory {

        @NonNull
        private final Activity activity;
        @NonNull
        private final InterstitialMediationListener listener;

        @NonNull
        @Override
        public MediationAdapter build(@NonNull final GetClientAdCommand command)
                throws InvalidConfigurationException {
            return buildClientAdapter(command);
        }

        @NonNull
        @Override
        public MediationAdapter build(@NonNull final GetServerAdCommand command)
                throws InvalidConfigurationException {
            return buildServerAdapter(command);
        }

        @NonNull
        @Override
        public MediationAdapter build(@NonNull final ShowAdCommand command)
                throws InvalidConfigurationException {
            return buildShowAdapter(command);
        }

        private InterstitialAdapterFactory(@NonNull final InterstitialMediationListener listener) {
            this.listener = listener;
            // Throws ClassCastException if the enclosing ad's context is not an Activity.
            this.activity = (Activity) context;
        }

        @NonNull
        public InterstitialMediationAdapter buildClientAdapter(@NonNull final GetClientAdCommand command)
                throws InvalidConfigurationException {

            // Request data is rebuilt for each client command, so the user profile and location
            // are read at build time, not when the ad was created. The location lookup uses the
            // application context.
            final AdRequestData adRequestData = new AdRequestData.Builder()
                    .setUserProfile(UserDataStorage.getInstance().getUserData())
                    .setBannerSize(BannerSize.BANNER_SIZE_INTERSTITIAL)
                    .setLocation(DeviceUtils.getLocation(activity.getApplicationContext()))
                    .setServerParameters(command.getAdNetworkSettings())
                    .build();

            return InterstitialAdapters.createAdapter(
                    command.getAdNetworkId(),
                    activity,
                    adRequestData,
                    listener,
                    MediationLogger.LOGGER
            );
        }

        @NonNull
        public InterstitialMediationAdapter buildShowAdapter(@NonNull final ShowAdCommand command)
                throws InvalidConfigurationException {

            // An empty or null HTML string makes this constructor throw
            // InvalidConfigurationException, and that exception propagates to the caller.
            return new MraidInterstitialAdapter(
                    activity,
                    command.getHtml(),
                    command.getCallbacks(),
                    listener
            );
        }

        @NonNull
        public InterstitialMediationAdapter buildServerAdapter(@NonNull final GetServerAdCommand command)
                throws InvalidConfigurationException {

            final String requestData = command.getRequestData();
            final String mediationToken = command.getMediationToken();
            // A null or empty value in either field rejects the command before any call object
            // exists. For example, an empty mediation token throws here even when requestData is
            // present.
            if (TextUtils.isEmpty(requestData) || TextUtils.isEmpty(mediationToken)) {
                throw new InvalidConfigurationException("Not all mandatory parameters are present");
            }

            // Each server adapter gets its own GetAdCall and a new HttpClient. The call carries
            // the enclosing ad's storage plus the mediation token and request data from the
            // command.
            final GetAdCall adCall = new GetAdCall(
                    adUnitId,
                    InterstitialAdapters.getAvailableNames(),
                    AdType.INTERSTITIAL,
                    BannerSize.BANNER_SIZE_INTERSTITIAL,
                    mediationToken,
                    requestData,
                    adUnitStorage,
                    new HttpClient()
            );

            return new ServerInterstitialAdapter(
                    activity,
                    command,
                    new GetAdLoadable(activity, adCall),
                    listener
            );

        }
    }

    @NonNull
    @UiThread
    protected InterstitialMediationAdapter createMediationAdapter(
            @NonNull final MediationCommand command
    ) throws InvalidConfigurationException {

        // One listener per command, so the adapter's events are reported against both this ad and
        // the command that produced it.
        final CommandMediationListener listener = new CommandMediationListener(command);
        // The command calls back into the matching build overload of this new factory.
        return command.buildMediationAdapter(new InterstitialAdapterFactory(listener));
    }

    @Override
    protected void notifyOnAdLoaded() {
        if (callback != null) {
            // Every notify method passes this ad, not the adapter, to the callback.
            callback.onAdLoaded(InterstitialAdImpl.this);
        }
    }

    @Override
    protected void notifyOnAdFailed(@NonNull final ResponseStatus responseStatus) {
        if (callback != null) {
            callback.onAdFailed(InterstitialAdImpl.this, responseStatus);
        }
    }

    @Override
    protected void notifyOnAdOpened() {
        if (callback != null) {
            callback.onAdOpened(InterstitialAdImpl.this);
        }
    }

    @Override
    protected void notifyOnAdClicked() {
        if (callback != null) {
            callback.onAdClicked(InterstitialAdImpl.this);
        }
    }

    @Override
    protected void notifyOnAdClosed() {
        if (callback != null) {
            callback.onAdClosed(InterstitialAdImpl.this);
        }
    }

    /**
     * Adds no behaviour. It exists so the base listener also has the InterstitialMediationListener
     * type that the factory and the adapters require.
     */
    private class CommandMediationListener
            extends BaseMediationAdapterListener<InterstitialMediationAdapter, InterstitialAdImpl>
            implements InterstitialMediationListener {

        private CommandMediationListener(@NonNull final MediationCommand command) {
            super(InterstitialAdImpl.this, command);
        }

    }
}
