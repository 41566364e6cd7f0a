/*
 * Runs mediation for one native ad unit and renders the loaded ad into views. Loading starts
 * through the inherited reloadAd, and for each mediation command buildMediationAdapter hands the
 * command a factory whose build overloads cover client, server and show commands, all reporting to
 * one new listener. The inherited notify hooks forward each event to the app's callback, and the
 * video listener forwards video completion the same way, each passing this ad. renderAdView does
 * nothing until the current adapter is a NativeMediationAdapter, and a native load also sets the
 * view type that stream sources read.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Printer;
import android.view.View;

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
import com.belbelix.sdk.mediation.Dumpable;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.adapter.NativeAdAdapter;
import com.belbelix.sdk.nativead.adapter.ServerNativeAdAdapter;
import com.belbelix.sdk.nativead.listeners.NativeAdCallback;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapter;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapterRegistry;
import com.belbelix.sdk.nativead.mediation.NativeMediationListener;
import com.belbelix.sdk.nativead.mediation.VideoMediationAdapter;
import com.belbelix.sdk.network.GetAdCall;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.user.UserDataStorage;

import java.util.UUID;

/**
 * A native ad of one ad unit: runs its mediation, renders the loaded ad into views and tells the
 * callback, always passing itself.
 */
public class MediatedNativeAd extends BaseAd implements NativeAd, Dumpable {

    /**
     * Native ads play their video, muted.
     */
    private static final boolean VIDEO_ALLOWED = true;
    /**
     * Passed only to the client adapters the registry builds; VIDEO_ALLOWED goes to the server and
     * show adapters.
     */
    private static final boolean AD_SHOULD_MUTE = true;

    /**
     * Random per instance, so ads of the same unit can be told apart in dump output.
     */
    @NonNull
    public final String id = UUID.randomUUID().toString();

    /**
     * Whether a stream source holds this ad.
     */
    public boolean inStream;

    /**
     * The ad's view type among the stream's ad types: its adapter's unique id (1..9) less one.
     */
    public int viewType;
    /**
     * Set to the same value as viewType whenever a native adapter loads.
     */
    public int viewTypeOffset;

    /**
     * Applied to every view this ad renders into; when null, setAttributes is not called.
     */
    @Nullable
    private final NativeAdView.Attributes attributes;
    @NonNull
    private final VisibilityChecker visibilityChecker;
    /**
     * Handed to the server and show adapters only.
     */
    @Nullable
    private final VideoMediationAdapter.ResourceCallback resourceCallback;
    /**
     * Handed only to the registry when it builds client adapters.
     */
    @Nullable
    private final NativeAdConfig config;
    /**
     * Every notify hook and the video listener check this for null, so events that arrive before
     * setCallback are dropped.
     */
    @Nullable
    private NativeAdCallback callback;

    public MediatedNativeAd(@NonNull Context context, @NonNull String adUnitId,
            @Nullable NativeAdView.Builder builder, @Nullable NativeAdView.Attributes attributes,
            @NonNull VisibilityChecker visibilityChecker,
            @Nullable VideoMediationAdapter.ResourceCallback resourceCallback,
            @Nullable NativeAdConfig config, boolean dynamicTemplate) {
        // The base gets the native ad type, the native registry's adapter list and the storage
        // fetched for this unit and type.
        super(context, adUnitId, AdType.NATIVE, BannerSize.BANNER_SIZE_INTERSTITIAL,
                NativeMediationAdapterRegistry.getAvailableAdapters(),
                AdUnitStorage.getInstance(adUnitId, AdType.NATIVE));
        this.attributes = attributes;
        this.visibilityChecker = visibilityChecker;
        this.resourceCallback = resourceCallback;
        this.config = config;
    }

    /**
     * Starts loading the ad, as a stream source does.
     */
    public void loadMediation() {
        reloadAd();
    }

    @Override
    public void setCallback(@Nullable NativeAdCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the loaded ad in the view, with the attributes given at load time; the close button of
     * a fullscreen view closes the ad.
     */
    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView view) {
        // Anything but a NativeMediationAdapter, including null, is logged and leaves the view
        // untouched.
        if (!(adapter instanceof NativeMediationAdapter)) {
            Logger.info("Can't render ad ID: " + adUnitId + ". Cause it's not loaded. State is " + adState);
            return;
        }
        final NativeMediationAdapter nativeAdapter = (NativeMediationAdapter) adapter;
        // Attributes go on before the adapter renders, so the rendering uses them.
        if (attributes != null) {
            view.setAttributes(attributes);
        }
        if (view instanceof FullscreenNativeAdView) {
            ((FullscreenNativeAdView) view).setCloseBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captured the adapter of this render, so a later reload does not
                    // redirect the button to a newer adapter.
                    nativeAdapter.onClose();
                }
            });
        }
        // Impression options come from the unit's storage, the same one given to the base.
        nativeAdapter.renderAdView(view, visibilityChecker, adUnitStorage.getImpressionOptions());
    }

    @Override
    public void destroy() {
        // Tear-down goes through the inherited activity-destroyed path.
        onActivityDestroyed();
    }

    @Override
    public void dump(@NonNull Printer printer, @NonNull String indent) {
        // One header line with id, unit and state, then the adapter's own dump indented by two
        // more spaces.
        printer.println(indent + "MediatedNativeAd " + id + " [" + adUnitId + "] " + adState);
        if (adapter instanceof Dumpable) {
            ((Dumpable) adapter).dump(printer, indent + "  ");
        }
    }

    @NonNull
    @Override
    protected MediationAdapter buildMediationAdapter(@NonNull MediationCommand command)
            throws InvalidConfigurationException {
        // Each command gets a new factory and listener, so the listener's completion flag starts
        // fresh for every command.
        return command.buildMediationAdapter(new MediationFactory(new MediationListener(command)));
    }

    @Override
    protected void notifyOnAdLoaded() {
        if (adapter instanceof NativeMediationAdapter) {
            // Unique id 3 gives view type 2, set before onAdLoaded so the callback already sees
            // it; a non-native adapter leaves both fields as they were.
            viewType = viewTypeOffset = ((NativeMediationAdapter) adapter).getUniqueId() - 1;
        }
        if (callback != null) {
            callback.onAdLoaded(this);
        }
    }

    @Override
    protected void notifyOnAdFailed(@NonNull ResponseStatus status) {
        if (callback != null) {
            callback.onAdFailed(this, status);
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

    /**
     * Adapter listener that also reports the native video's end, once per loaded ad.
     */
    private class MediationListener extends BaseMediationAdapterListener<NativeMediationAdapter, MediatedNativeAd>
            implements NativeMediationListener {

        /**
         * Read and written only inside the runnable posted to the UI handler, so all access
         * happens on that handler's thread.
         */
        private boolean completed;

        MediationListener(@NonNull MediationCommand command) {
            super(MediatedNativeAd.this, command);
        }

        @Override
        public void onVideoComplete() {
            // Posting moves the check and the callback onto the UI handler, whatever thread the
            // adapter reports from.
            UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // Repeated completions, and those whose command the base reports as unknown,
                    // are dropped.
                    if (completed || isUnknownMediationCommand(mediationCommand)) {
                        return;
                    }
                    completed = true;
                    if (callback != null) {
                        callback.onAdCompleted(MediatedNativeAd.this);
                    }
                }
            });
        }
    }

    /**
     * Builds the adapter for each command type, and all three kinds report to the one listener
     * given here.
     */
    private class MediationFactory extends MediationAdapterFactory {

        @NonNull
        private final NativeMediationListener listener;

        MediationFactory(@NonNull NativeMediationListener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public MediationAdapter build(@NonNull GetClientAdCommand command) throws InvalidConfigurationException {
            // Request data carries the stored user profile, the device location read with the
            // application context and the network's server settings.
            final AdRequestData adRequestData = new AdRequestData.Builder()
                    .setUserProfile(UserDataStorage.getInstance().getUserData())
                    .setLocation(DeviceUtils.getLocation(context.getApplicationContext()))
                    .setServerParameters(command.getAdNetworkSettings())
                    .build();
            // Resolves the network id through the native registry, with audio muted and this ad's
            // config.
            return NativeMediationAdapterRegistry.build(command.getAdNetworkId(), context, adRequestData,
                    AD_SHOULD_MUTE, listener, MediationLogger.LOGGER, config);
        }

        @NonNull
        @Override
        public MediationAdapter build(@NonNull GetServerAdCommand command) throws InvalidConfigurationException {
            final String requestData = command.getRequestData();
            final String token = command.getMediationToken();
            // TextUtils.isEmpty is true for null and for an empty string, so either missing value
            // fails the build before any call is made.
            if (TextUtils.isEmpty(requestData) || TextUtils.isEmpty(token)) {
                throw new InvalidConfigurationException("Not all mandatory parameters are present");
            }
            // The call gets the token, request data, native adapter list and a new HttpClient, and
            // is then wrapped as a loadable for the server adapter.
            final GetAdCall call = new GetAdCall(adUnitId, NativeMediationAdapterRegistry.getAvailableAdapters(),
                    AdType.NATIVE, bannerSize, token, requestData, adUnitStorage, new HttpClient());
            return new ServerNativeAdAdapter(context, command, VIDEO_ALLOWED, new GetAdLoadable(context, call),
                    resourceCallback, listener, MediationLogger.LOGGER);
        }

        @NonNull
        @Override
        public MediationAdapter build(@NonNull ShowAdCommand command) throws InvalidConfigurationException {
            // The show command already carries the native data and its callbacks.
            return new NativeAdAdapter(context, command.getNativeData(), command.getCallbacks(), VIDEO_ALLOWED,
                    resourceCallback, listener, MediationLogger.LOGGER);
        }
    }
}
