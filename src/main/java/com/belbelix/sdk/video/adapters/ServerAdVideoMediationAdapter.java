/*
 * Adapts the server-driven ad path to the video mediation interface. The superclass is handed the
 * activity, command, loadable and listener. When initBelbelixAdapter receives a ShowAdCommand, it
 * wraps the command's VAST markup and tracking callbacks in a VastVideoMediationAdapter, using the
 * stored activity and close-button flag. Showing is then delegated to that inner adapter.
 */
package com.belbelix.sdk.video.adapters;

import android.app.Activity;
import android.support.annotation.CallSuper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.belbelix.sdk.adapters.ServerAdMediationAdapter;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.video.mediation.VideoMediationAdapter;
import com.belbelix.sdk.video.mediation.VideoMediationListener;

@Keep
public class ServerAdVideoMediationAdapter extends ServerAdMediationAdapter<VideoMediationListener, VastVideoMediationAdapter>
        implements VideoMediationAdapter {

    @NonNull
    private final Activity activity;
    private final boolean closeButtonEnabled;

    public ServerAdVideoMediationAdapter(@NonNull Activity activity, @NonNull GetServerAdCommand command,
                                         boolean closeButtonEnabled,
                                         @NonNull GetAdLoadable getAdLoadable,
                                         @NonNull VideoMediationListener mediationListener) {
        super(activity, command, getAdLoadable, mediationListener);
        this.activity = activity;
        this.closeButtonEnabled = closeButtonEnabled;
    }

    @Override
    @CallSuper
    @UiThread
    public void showAd() {
        // If the inner adapter has not been set, showAd silently does nothing.
        if (adapter != null) adapter.showAd();
    }

    @Override
    protected VastVideoMediationAdapter initBelbelixAdapter(@NonNull ShowAdCommand showAdCommand)
            throws InvalidConfigurationException {
        // The VastVideoMediationAdapter constructor rejects a null or empty VAST string with
        // InvalidConfigurationException, and that exception propagates to the caller.
        return new VastVideoMediationAdapter(activity,
                showAdCommand.getVast(),
                closeButtonEnabled, mediationListener, showAdCommand.getCallbacks());
    }
}
