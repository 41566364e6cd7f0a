/*
 * Banner ad that binds the base ad load flow to a container view, an AutoRefreshController and
 * view visibility. After a load it registers the impression at once when the container already
 * counts as visible, or else attaches a ViewVisibilityTracker whose onViewVisible does so later.
 * Activity pause, resume and destroy, and visibility changes, pause or resume the controller,
 * whose onRefresh callback reloads the ad, with the interval taken from each mediation response.
 * Adapters are built by passing a BannerMediationAdapterFactory to the command, which picks the
 * client, server-side or show-HTML build.
 */
package com.belbelix.sdk.banner;

import android.Manifest;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.belbelix.sdk.banner.adapters.MraidBannerAdapter;
import com.belbelix.sdk.banner.adapters.MraidServerBannerAdapter;
import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.banner.mediation.BannerMediationAdapter;
import com.belbelix.sdk.banner.mediation.BannerMediationFactory;
import com.belbelix.sdk.banner.mediation.BannerMediationListener;
import com.belbelix.sdk.base.AdState;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.BaseAd;
import com.belbelix.sdk.base.BaseMediationAdapterListener;
import com.belbelix.sdk.base.GetClientAdCommand;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.MediationCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.device.DeviceUtils;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.mediation.ViewVisibilityTracker;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.mediation.VisibilityOptions;
import com.belbelix.sdk.network.GetAdCall;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.MediationResponse;
import com.belbelix.sdk.user.UserDataStorage;

class BannerAdImpl extends BaseAd
        implements BannerAd, AutoRefreshController.RefreshListener, ViewVisibilityTracker.Listener {

    @Nullable
    private BannerAdCallback callback;

    @Nullable
    @VisibleForTesting
    ViewVisibilityTracker visibilityTracker;

    @NonNull
    private final ViewGroup containerView;

    @NonNull
    private final VisibilityChecker visibilityChecker;
    @NonNull
    private final AutoRefreshController autoRefreshController;

    BannerAdImpl(@NonNull Activity activity,
                 @NonNull ViewGroup containerView,
                 @NonNull String adUnitId,
                 @NonNull BannerSize size,
                 @NonNull AutoRefreshController autoRefreshController,
                 @NonNull VisibilityChecker visibilityChecker,
                 @NonNull AdUnitStorage adUnitStorage) {
        super(activity, adUnitId, AdType.BANNER, size, BannerMediationFactory.getAvailableNames(),
                adUnitStorage);
        this.containerView = containerView;
        this.autoRefreshController = autoRefreshController;
        this.visibilityChecker = visibilityChecker;

        // Registered before any schedule is posted, since the controller hands the current
        // listener to each refresh runnable when it posts it.
        autoRefreshController.setRefreshListener(this);
    }

    @Override
    @NonNull
    @UiThread
    protected MediationAdapter buildMediationAdapter(@NonNull MediationCommand command) throws InvalidConfigurationException {
        return createMediationAdapter(command);
    }

    @Override
    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public void onActivityResumed() {
        super.onActivityResumed();

        // After a click, returning to the activity reloads at once; interval 0 makes the
        // controller fall back to its 30000 ms default until the next mediation response sets a
        // new value.
        if (adState == AdState.CLICK) {
            autoRefreshController.setRefreshInterval(0);
            reloadAd();
        }

        // Runs after any reload so the controller is unpaused and re-evaluates its schedule.
        autoRefreshController.setResumed();
        if (visibilityTracker != null) {
            visibilityTracker.resume();
        }
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        super.onActivityPaused();

        autoRefreshController.setPaused();
        if (visibilityTracker != null) {
            // The tracker is kept, not nulled, so onActivityResumed can call resume on it;
            // onActivityDestroyed destroys it instead.
            visibilityTracker.stop();
        }
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        super.onActivityDestroyed();

        autoRefreshController.setPaused();
        destroyVisibilityTracker();
    }

    @Override
    public boolean isAutoRefreshEnabled() {
        return autoRefreshController.isAutoRefreshEnabled();
    }

    @Override
    public void setAutoRefreshEnabled(boolean autoRefreshEnabled) {
        autoRefreshController.setAutoRefreshEnabled(autoRefreshEnabled);
        Logger.debug("Auto refresh for banner set to " + autoRefreshEnabled);
    }

    @Nullable
    @Override
    public BannerAdCallback getCallback() {
        return callback;
    }

    @Override
    public void setCallback(@Nullable BannerAdCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewGroup getContainerView() {
        return containerView;
    }

    @NonNull
    @Override
    public BannerSize getBannerSize() {
        return bannerSize;
    }

    @Override
    protected void loadMediationSuccess(@NonNull MediationResponse response) {
        // The response gives seconds: 45 becomes 45000 ms, while 0 or less makes the controller
        // use 30000 ms. Set before delegating so any schedule made later in the load reads the new
        // value.
        autoRefreshController.setRefreshInterval(response.getRefreshInterval() * 1000);
        super.loadMediationSuccess(response);
    }

    @NonNull
    @UiThread
    protected BannerMediationAdapter createMediationAdapter(@NonNull MediationCommand command) throws InvalidConfigurationException {
        final BannerMediationAdapterListener listener = new BannerMediationAdapterListener(command);
        // The command calls back the factory build overload that matches its own type, so the
        // command class chooses the adapter kind.
        return command.buildMediationAdapter(new BannerMediationAdapterFactory(listener));
    }

    @Override
    protected void notifyOnAdLoaded() {
        // Drops a tracker left from a previous load so at most one tracker listens to this
        // container.
        destroyVisibilityTracker();

        final ImpressionOptions impressionOptions = adUnitStorage.getImpressionOptions();
        // Already visible by the stored impression options, so the impression is registered now
        // and no tracker is needed.
        if (visibilityChecker.isVisible(containerView, impressionOptions)) {
            showAd();
        } else {
            visibilityTracker = createVisibilityTracker(impressionOptions);
            if (visibilityTracker != null) {
                visibilityTracker.setListener(this);
            } else {
                // No tracker could be made for the container, so the load is reported as failed
                // with ERROR.
                notifyOnAdFailed(ResponseStatus.ERROR);
            }
        }

        if (callback != null) {
            callback.onAdLoaded(this);
        }
    }

    @Nullable
    @VisibleForTesting
    ViewVisibilityTracker createVisibilityTracker(@NonNull VisibilityOptions options) {
        // Returns null when no tracker can be built for the container; notifyOnAdLoaded treats
        // that as a failure.
        return ViewVisibilityTracker.from(containerView, options, visibilityChecker);
    }

    @Override
    protected void notifyOnAdFailed(@NonNull ResponseStatus status) {
        destroyVisibilityTracker();
        // Marking the banner visible lets the controller schedule a refresh even though nothing
        // was shown, so a failed load is retried after the interval while auto refresh is on and
        // not paused.
        autoRefreshController.setVisible();
        if (callback != null) {
            callback.onAdFailed(this, status);
        }
    }

    @Override
    protected void notifyOnAdOpened() {
        destroyVisibilityTracker();
        // Re-evaluates the schedule, which changes only if the enabled, visible or paused state no
        // longer matches what is scheduled.
        autoRefreshController.updateRefreshSchedule();
        if (callback != null) {
            callback.onAdOpened(this);
        }
    }

    @Override
    protected void notifyOnAdClicked() {
        destroyVisibilityTracker();
        if (callback != null) {
            callback.onAdClicked(this);
        }
    }

    @Override
    protected void notifyOnAdClosed() {
        destroyVisibilityTracker();
        if (callback != null) {
            callback.onAdClosed(this);
        }
    }

    @Override
    @RequiresPermission(Manifest.permission.INTERNET)
    public void reloadAd() {
        super.reloadAd();
    }

    @Override
    @RequiresPermission(Manifest.permission.INTERNET)
    public void onRefresh() {
        // Fired by the controller's runnable on the handler thread once the interval elapses.
        reloadAd();
    }

    @Override
    public void onViewVisible(@NonNull View view) {
        // Unpauses refresh, which showAd then schedules through setVisible.
        autoRefreshController.setResumed();
        showAd();
    }

    @Override
    public void onViewInvisible(@NonNull View view) {
        // Cancels any pending refresh while the container is not visible.
        autoRefreshController.setPaused();
    }

    @VisibleForTesting
    void showAd() {
        // Called before the readiness check so refresh scheduling starts even when no impression
        // is registered.
        autoRefreshController.setVisible();
        // The impression is registered only when isReady() holds and an adapter exists; the cast
        // relies on buildMediationAdapter returning BannerMediationAdapter instances.
        if (!isReady() || adapter == null) {
            Logger.info("Can't show ad ID: " + adUnitId + ". Cause it's not ready. State is " + adState);
        } else {
            ((BannerMediationAdapter)adapter).registerImpression();
        }
    }

    /**
     * Does nothing when no tracker exists; otherwise destroys it and clears the field so later
     * calls and null checks see none.
     */
    private void destroyVisibilityTracker() {
        if (visibilityTracker != null) {
            visibilityTracker.destroy();
            visibilityTracker = null;
        }
    }

    /**
     * Adds no members: it joins the base mediation listener, bound to this ad and the command,
     * with the banner listener type the adapters take.
     */
    private final class BannerMediationAdapterListener
            extends BaseMediationAdapterListener<BannerMediationAdapter, BannerAdImpl>
            implements BannerMediationListener {

        private BannerMediationAdapterListener(@NonNull MediationCommand command) {
            super(BannerAdImpl.this, command);
        }
    }

    /**
     * Inner class, so its builds read this ad's context, banner size, container, ad unit id and
     * storage.
     */
    @VisibleForTesting
    class BannerMediationAdapterFactory extends MediationAdapterFactory {

        @NonNull
        private final BannerMediationListener listener;

        @NonNull
        private final Activity activity;

        @NonNull
        @Override
        public MediationAdapter build(@NonNull GetClientAdCommand command) throws InvalidConfigurationException {
            return createClientAdapter(command);
        }

        @NonNull
        @Override
        public MediationAdapter build(@NonNull GetServerAdCommand command) throws InvalidConfigurationException {
            return createServerAdapter(command);
        }

        @NonNull
        @Override
        public MediationAdapter build(@NonNull ShowAdCommand command) throws InvalidConfigurationException {
            return createShowAdapter(command);
        }

        private BannerMediationAdapterFactory(@NonNull BannerMediationListener listener) {
            this.listener = listener;
            // The base ad context is cast to Activity for the adapter constructors below.
            this.activity = (Activity) context;
        }

        @NonNull
        public BannerMediationAdapter createClientAdapter(@NonNull GetClientAdCommand command)
                throws InvalidConfigurationException {
            String networkId = command.getAdNetworkId();
            // Request data combines the shared user profile, this banner's size, the device
            // location and the network settings sent with the command; the network id then selects
            // the adapter in BannerMediationFactory.
            AdRequestData requestData = new AdRequestData.Builder()
                    .setUserProfile(UserDataStorage.getInstance().getUserData())
                    .setBannerSize(bannerSize)
                    .setLocation(DeviceUtils.getLocation(context.getApplicationContext()))
                    .setServerParameters(command.getAdNetworkSettings())
                    .build();

            return BannerMediationFactory.createBannerAdapter(
                    networkId,
                    activity,
                    containerView,
                    requestData,
                    listener,
                    MediationLogger.LOGGER
            );
        }

        @NonNull
        public BannerMediationAdapter createShowAdapter(@NonNull ShowAdCommand command)
                throws InvalidConfigurationException {
            // Renders the HTML carried by the command straight into the container, with no further
            // ad request.
            return new MraidBannerAdapter(activity,containerView,command.getHtml(),command.getCallbacks(), listener);
        }

        @NonNull
        public BannerMediationAdapter createServerAdapter(@NonNull GetServerAdCommand command)
                throws InvalidConfigurationException {
            String adRequest = command.getRequestData();
            String mediationToken = command.getMediationToken();
            // TextUtils.isEmpty is true for null or "", so a missing request or token fails the
            // build with InvalidConfigurationException before any call is created.
            if (TextUtils.isEmpty(adRequest) || TextUtils.isEmpty(mediationToken)) {
                throw new InvalidConfigurationException("Not all mandatory parameters are present");
            }

            // The server-side request reuses this ad unit's id, size and storage with the token
            // and request string from the command, and runs through GetAdLoadable inside the MRAID
            // adapter.
            GetAdCall call = new GetAdCall(adUnitId,
                    BannerMediationFactory.getAvailableNames(),
                    AdType.BANNER,
                    bannerSize,
                    mediationToken,
                    adRequest,
                    adUnitStorage,
                    new HttpClient());

            return new MraidServerBannerAdapter(activity,containerView,
                    command,new GetAdLoadable(activity,call), listener);
        }
    }

}
