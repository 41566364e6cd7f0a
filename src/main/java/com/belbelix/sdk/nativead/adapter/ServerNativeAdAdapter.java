/*
 * Wraps NativeAdAdapter for ads fetched through the server ad flow. The inherited server adapter
 * creates the delegate from a show command, and this class passes its native and video calls on to
 * it. Until the delegate exists, those calls do nothing and isVideoAvailable returns false.
 * isVideoAllowed and getUniqueId answer from this class alone.
 */
package com.belbelix.sdk.nativead.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.belbelix.sdk.adapters.ServerAdMediationAdapter;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapter;
import com.belbelix.sdk.nativead.mediation.NativeMediationListener;
import com.belbelix.sdk.nativead.mediation.VideoMediationAdapter;
import com.belbelix.sdk.network.GetAdLoadable;

/**
 * Server Native Ad Mediation Adapter implementation
 */
public class ServerNativeAdAdapter
        extends ServerAdMediationAdapter
        implements NativeMediationAdapter, VideoMediationAdapter {

    @NonNull
    private final MediationLogger logger;

    /**
     * Stored so it can be passed to the delegate and returned by isVideoAllowed before the
     * delegate exists.
     */
    private final boolean videoAllowed;

    /**
     * May be null, and is passed as is. The delegate then falls back to handling the video check
     * itself.
     */
    @Nullable
    private final VideoMediationAdapter.ResourceCallback resourceListener;

    public ServerNativeAdAdapter(@NonNull Context context,
                                 @NonNull GetServerAdCommand getServerAdCommand,
                                 boolean videoAllowed,
                                 @NonNull GetAdLoadable getServerAdLoadable,
                                 @Nullable VideoMediationAdapter.ResourceCallback resourceListener,
                                 @NonNull NativeMediationListener listener,
                                 @NonNull MediationLogger logger) {

        super(context, getServerAdCommand, getServerAdLoadable, listener);

        this.logger = logger;
        this.videoAllowed = videoAllowed;
        this.resourceListener = resourceListener;
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView adContainerView,
                             @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {
        // The delegate exists only after the server ad command has created it through
        // initBelbelixAdapter. Until then these calls do nothing and isVideoAvailable returns
        // false.
        if (adapter != null) {
            ((NativeAdAdapter) adapter).renderAdView(adContainerView, visibilityChecker, impressionOptions);
        }
    }

    @Override
    public void clear() {
        if (adapter != null) {
            ((NativeAdAdapter) adapter).clear();
        }
    }

    @Override
    protected MediationAdapter initBelbelixAdapter(@NonNull ShowAdCommand command) throws InvalidConfigurationException {
        // Delegates to createAdapter, so a subclass can supply a different NativeAdAdapter.
        return createAdapter(command);
    }

    protected NativeAdAdapter createAdapter(@NonNull ShowAdCommand command) throws InvalidConfigurationException {
        // Throws InvalidConfigurationException when the command carries no native data, because
        // the NativeAdAdapter constructor rejects null.
        return new NativeAdAdapter(
                context,
                command.getNativeData(),
                command.getCallbacks(),
                videoAllowed,
                resourceListener,
                (NativeMediationListener) mediationListener,
                logger);
    }

    @Override
    public void checkVideo(@NonNull ResourceCallback resourceListener) {
        if (adapter != null) {
            ((NativeAdAdapter) adapter).checkVideo(resourceListener);
        }
    }

    @Override
    public void onBannerLoaded() {
        if (adapter != null) {
            ((NativeAdAdapter) adapter).onBannerLoaded();
        }
    }

    @Override
    public boolean isVideoAvailable() {
        return (adapter != null) && ((NativeAdAdapter) adapter).isVideoAvailable();
    }

    @Override
    public void prepareVideo(boolean shouldLoad) {
        if (adapter != null) {
            ((NativeAdAdapter) adapter).prepareVideo(shouldLoad);
        }
    }

    @Override
    public boolean isVideoAllowed() {
        return videoAllowed;
    }

    @Override
    public int getUniqueId() {
        // Returns the same value as NativeAdAdapter.getUniqueId.
        return 3;
    }

    @Override
    public void onClose() {
        // Uses the inherited destroyed flag and notifies the listener directly, without going
        // through the delegate.
        if (isDestroyed) {
            return;
        }

        ((NativeMediationListener) mediationListener).onBannerClose();
    }

}
