/*
 * Implements the video ad on top of BaseAd, configured with the video ad type, interstitial size,
 * available video adapter names and this unit's AdUnitStorage. For each mediation command it
 * builds a VideoMediationAdapter through MediationFactory, which creates a client network adapter,
 * a server-fetched adapter or a VAST adapter according to the command type. Each adapter reports
 * through its own MediationListener, which relays video completion once per loaded banner by
 * posting onAdCompleted to UI_HANDLER and sending a VideoReportApiRequest. Other events reach the
 * optional VideoAdCallback through the notifyOnAd* overrides.
 */
package com.belbelix.sdk.video;

import android.Manifest;
import android.app.Activity;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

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
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.network.GetAdCall;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.VideoReportApiRequest;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.user.UserDataStorage;
import com.belbelix.sdk.video.adapters.ServerAdVideoMediationAdapter;
import com.belbelix.sdk.video.adapters.VastVideoMediationAdapter;
import com.belbelix.sdk.video.listeners.VideoAdCallback;
import com.belbelix.sdk.video.mediation.VideoMediationAdapter;
import com.belbelix.sdk.video.mediation.VideoMediationAdapterFactory;
import com.belbelix.sdk.video.mediation.VideoMediationListener;

@SuppressWarnings("WeakerAccess")
class VideoAdImpl extends BaseAd implements VideoAd {

    private final boolean closeButtonEnabled;
    @Nullable
    private VideoAdCallback callback;

    VideoAdImpl(@NonNull Activity activity, @NonNull String adUnitId,
                boolean closeButtonEnabled,
                @Nullable VideoAdCallback callback) {
        // The adapter names and storage are looked up for this unit and the video type, the same
        // values MediationFactory later reuses for server calls.
        super(activity, adUnitId, AdType.VIDEO, BannerSize.BANNER_SIZE_INTERSTITIAL,
                VideoMediationAdapterFactory.getAvailableNames(),
                AdUnitStorage.getInstance(adUnitId, AdType.VIDEO));
        this.closeButtonEnabled = closeButtonEnabled;
        this.callback = callback;
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        // An ad still in CLICK state when the activity resumes is reset to INITIAL before
        // super.onActivityResumed runs, so the base handling sees INITIAL rather than CLICK.
        if (adState == AdState.CLICK) {
            setAdState(AdState.INITIAL);
        }
        super.onActivityResumed();
    }

    @Override
    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public void reloadAd() {
        // Adds only the permission and UI-thread annotations; loading itself is done by
        // BaseAd.reloadAd.
        super.reloadAd();
    }

    @Override
    public void setCallback(@Nullable VideoAdCallback callback) {
        // Replacing or clearing the callback affects only later notifications; VideoAdPool calls
        // this on every load so the latest caller receives events.
        this.callback = callback;
    }

    @Override
    public boolean isCloseButtonEnabled() {
        return closeButtonEnabled;
    }

    @UiThread
    @Override
    public void showAd() {
        // When not ready, nothing is shown and the state is only logged; when ready, adapter is
        // cast to VideoMediationAdapter, the type createMediationAdapter returns, and a null
        // adapter is skipped silently.
        if (isReady()) {
            if (adapter != null) {
                ((VideoMediationAdapter) adapter).showAd();
            }
        } else {
            Logger.info("Can't show ad ID: " + adUnitId + ". Cause it's not ready. State is " + adState);
        }
    }

    @UiThread
    @Override
    @NonNull
    protected MediationAdapter buildMediationAdapter(@NonNull MediationCommand command) throws InvalidConfigurationException {
        return createMediationAdapter(command);
    }

    @UiThread
    @NonNull
    protected VideoMediationAdapter createMediationAdapter(@NonNull MediationCommand command)
            throws InvalidConfigurationException {
        // A new MediationListener is made per command, so its completed flag and command belong to
        // that one adapter; the command is then handed a MediationFactory whose build overloads
        // cover client, server and show commands.
        final MediationListener mediationListener = new MediationListener(command);
        return command.buildMediationAdapter(new MediationFactory(mediationListener));
    }

    @Override
    protected void notifyOnAdLoaded() {
        // Each notify method checks callback on every call, since setCallback may set it to null
        // at any time.
        if (callback != null) {
            callback.onAdLoaded(this);
        }
    }

    @Override
    protected void notifyOnAdFailed(@NonNull ResponseStatus responseStatus) {
        if (callback != null) {
            callback.onAdFailed(this, responseStatus);
        }
    }

    @Override
    protected void notifyOnAdOpened() {
        if (callback != null) {
            callback.onAdOpened(this);
        }
    }

    @Override
    protected void notifyOnAdClicked() {
        if (callback != null) {
            callback.onAdClicked(this);
        }
    }

    @Override
    protected void notifyOnAdClosed() {
        if (callback != null) {
            callback.onAdClosed(this);
        }
    }

    private void notifyOnAdCompleted() {
        if (callback != null) {
            callback.onAdCompleted(this);
        }
    }

    /**
     * Listener bound to one mediation command; on top of BaseMediationAdapterListener it tracks
     * whether completion was already reported for the current banner.
     */
    @SuppressWarnings("WeakerAccess")
    @VisibleForTesting
    class MediationListener extends BaseMediationAdapterListener<VideoMediationAdapter, VideoAdImpl> implements VideoMediationListener {

        /**
         * Guards notifyCompleted so completion is reported at most once per loaded banner;
         * onBannerLoaded resets it.
         */
        private boolean completed;

        @VisibleForTesting
        MediationListener(@NonNull MediationCommand mediationCommand) {
            super(VideoAdImpl.this, mediationCommand);
        }

        @Override
        protected void onBannerLoaded(@NonNull MediationCommand mediationCommand) {
            super.onBannerLoaded(mediationCommand);
            // Reset on each load, so a later banner loaded through the same listener can report
            // completion again.
            this.completed = false;
        }

        @Override
        public final void onVideoComplete() {
            // Completion from a command that isUnknownMediationCommand rejects is dropped before
            // any callback or report.
            if (isUnknownMediationCommand(mediationCommand)) {
                return;
            }
            notifyCompleted(mediationCommand);
        }

        @CallSuper
        final void notifyCompleted(@NonNull final MediationCommand command) {
            // Example: the adapter calls onVideoComplete twice for one playback; the first call
            // sets completed and posts the callback and report, the second returns here, so the
            // app sees one onAdCompleted and one report is sent.
            if (completed) {
                return;
            }
            completed = true;
            Logger.info(String.format("Ad video from [%s] network is completed", command.getAdNetworkId()));
            Logger.debug("With token: " + command.getMediationToken());
            // The app callback is posted rather than called directly, so it runs on UI_HANDLER's
            // thread whichever thread the adapter reported from.
            UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    notifyOnAdCompleted();
                }
            });

            // The report is sent right after posting, without waiting for the callback to run, and
            // uses the application context rather than the activity.
            new VideoReportApiRequest()
                    .withAdUnitId(adUnitId)
                    .withAvailableAdapters(VideoMediationAdapterFactory.getAvailableNames())
                    .withBannerType(AdType.VIDEO)
                    .withAdNetworkId(command.getAdNetworkId())
                    .withMediationToken(command.getMediationToken())
                    .post(context.getApplicationContext());
        }
    }

    @VisibleForTesting
    class MediationFactory extends MediationAdapterFactory {

        @NonNull
        private final Activity activity;
        @NonNull
        private final VideoMediationListener listener;

        @VisibleForTesting
        MediationFactory(@NonNull VideoMediationListener listener) {
            this.listener = listener;
            // The cast requires context to be an Activity; VideoAdImpl passes an Activity to
            // BaseAd at construction.
            this.activity = (Activity) context;
        }

        @Override
        @NonNull
        public MediationAdapter build(@NonNull GetClientAdCommand command) throws InvalidConfigurationException {
            return buildClientAdapter(command);
        }

        @Override
        @NonNull
        public MediationAdapter build(@NonNull GetServerAdCommand command) throws InvalidConfigurationException {
            return buildServerAdapter(command);
        }

        @Override
        @NonNull
        public MediationAdapter build(@NonNull ShowAdCommand command) throws InvalidConfigurationException {
            return buildShowAdapter(command);
        }

        @NonNull
        public VideoMediationAdapter buildClientAdapter(@NonNull GetClientAdCommand command)
                throws InvalidConfigurationException {
            // Client adapters get request data assembled locally: stored user profile,
            // interstitial size, device location from the application context and the network
            // settings carried by the command.
            final AdRequestData adRequestData = new AdRequestData.Builder()
                    .setUserProfile(UserDataStorage.getInstance().getUserData())
                    .setBannerSize(BannerSize.BANNER_SIZE_INTERSTITIAL)
                    .setLocation(DeviceUtils.getLocation(activity.getApplicationContext()))
                    .setServerParameters(command.getAdNetworkSettings())
                    .build();

            // The network ID selects the adapter implementation; an InvalidConfigurationException
            // from the factory propagates to the caller.
            return VideoMediationAdapterFactory.createAdapter(
                    command.getAdNetworkId(), activity, adRequestData, closeButtonEnabled, listener, MediationLogger.LOGGER);
        }

        @NonNull
        public VideoMediationAdapter buildServerAdapter(@NonNull GetServerAdCommand command)
                throws InvalidConfigurationException {

            final String requestData = command.getRequestData();
            final String token = command.getMediationToken();
            // Both request data and token must be non-empty; a command with a token but no request
            // data fails here before any GetAdCall or HttpClient is created.
            if (TextUtils.isEmpty(requestData) || TextUtils.isEmpty(token)) {
                throw new InvalidConfigurationException("Not all mandatory parameters are present");
            }
            // The server call reuses this ad's unit ID, adapter names, video type, interstitial
            // size and storage, plus the command's token and request data, with a new HttpClient
            // per adapter.
            GetAdCall getAdCall = new GetAdCall(
                    adUnitId,
                    VideoMediationAdapterFactory.getAvailableNames(),
                    AdType.VIDEO,
                    BannerSize.BANNER_SIZE_INTERSTITIAL,
                    token,
                    requestData,
                    adUnitStorage,
                    new HttpClient());

            return new ServerAdVideoMediationAdapter(activity, command,
                    closeButtonEnabled, new GetAdLoadable(activity, getAdCall), listener);
        }

        @NonNull
        public VideoMediationAdapter buildShowAdapter(@NonNull ShowAdCommand command)
                throws InvalidConfigurationException {
            // Show commands already carry a VAST model and its callbacks, so this method makes no
            // request and hands them straight to the VAST adapter.
            return new VastVideoMediationAdapter(
                    activity, command.getVast(), closeButtonEnabled, listener, command.getCallbacks());
        }

    }

}
