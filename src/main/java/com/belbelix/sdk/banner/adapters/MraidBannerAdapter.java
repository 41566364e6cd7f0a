/*
 * Shows an MRAID banner. loadAd builds an MRAIDView from the HTML, with this object as both its
 * view listener and its native-feature listener. The view's loaded callback then puts the view in
 * the container and reports success to the mediation listener. Activity resume and pause are
 * passed on to the view, and activity destruction or an interrupted load tears the view down. A
 * destroyed flag, set by invalidateAd and never cleared, turns every later load, callback,
 * impression and browser open into a no-op.
 */
package com.belbelix.sdk.banner.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belbelix.sdk.banner.mediation.BannerMediationAdapter;
import com.belbelix.sdk.banner.mediation.BannerMediationListener;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mraid.MRAIDNativeFeatureListener;
import com.belbelix.sdk.mraid.MRAIDView;
import com.belbelix.sdk.mraid.MRAIDViewListener;
import com.belbelix.sdk.network.parsers.Callbacks;

public class MraidBannerAdapter implements BannerMediationAdapter,
        MRAIDNativeFeatureListener, MRAIDViewListener {

    /**
     * Set only in invalidateAd and never reset, and checked first by each entry point that reacts
     * to the view or the caller.
     */
    private boolean destroyed;
    /**
     * Makes onBannerClicked fire only for the first browser open, even if the creative opens
     * several URLs.
     */
    private boolean clickTracked;

    /**
     * Null before loadAd and after invalidateAd, and replaced by each loadAd call.
     */
    @Nullable
    @VisibleForTesting
    MRAIDView mraidView;

    @NonNull
    private final Activity activity;
    @NonNull
    private final ViewGroup container;

    @NonNull
    private final String html;
    @NonNull
    private final Callbacks callbacks;
    @NonNull
    private final BannerMediationListener listener;

    public MraidBannerAdapter(@NonNull final Activity activity,
                              @NonNull final ViewGroup container,
                              @Nullable final String html,
                              @NonNull final Callbacks callbacks,
                              @NonNull final BannerMediationListener listener)
            throws InvalidConfigurationException {
        this.activity = activity;
        this.container = container;


        // Null or empty HTML is rejected, so html is non-empty for the object's whole life. The
        // fields assigned above are never seen because the constructor throws.
        if (TextUtils.isEmpty(html)) {
            throw new InvalidConfigurationException("MRAID controller received illegal one or more parameters");
        }
        this.html = html;
        this.callbacks = callbacks;

        this.listener = listener;
    }


    // ----------------------------------------------------------------------------------------
    // LifecycleCallbacks
    // ----------------------------------------------------------------------------------------

    @Override
    @UiThread
    public void onActivityResumed() {
        if (mraidView != null) {
            mraidView.onResume();
        }
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        if (mraidView != null) {
            mraidView.onPause();
        }
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        invalidateAd();
    }

    // ----------------------------------------------------------------------------------------
    // BannerMediationAdapter
    // ----------------------------------------------------------------------------------------

    @UiThread
    @Override
    public void loadAd() {
        if (destroyed) {
            return;
        }

        // If loadAd runs again, the field points to the new view, and the identity check in
        // mraidViewLoaded ignores the loaded callback from any earlier view.
        mraidView = new MRAIDView(activity, html, this, this, false);

        // Only the start is reported here. Success arrives later through mraidViewLoaded, and
        // failure through mraidViewUnload or interruptLoadAd.
        listener.onStartLoad();
    }

    @Override
    public void interruptLoadAd() {
        if (destroyed) {
            return;
        }

        // Invalidation runs before the failure is reported, so the destroyed flag is already set
        // and any later MRAID callback returns early.
        invalidateAd();

        listener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void invalidateAd() {
        // The flag is set before destroy() is called, so any listener callback raised while the
        // view is being destroyed finds it set and does nothing.
        destroyed = true;
        if (mraidView != null) {
            mraidView.destroy();
            mraidView = null;
        }
    }

    @UiThread
    @Override
    public void registerImpression() {
        if (destroyed) {
            return;
        }

        // An impression needs only a created view, so it can be reported after loadAd even before
        // mraidViewLoaded has fired.
        if (mraidView != null) {
            listener.onBannerShow(callbacks.impressionUrls);
        }
    }

    // ----------------------------------------------------------------------------------------
    // region MRAIDViewListener
    // ----------------------------------------------------------------------------------------

    @Override
    public void mraidViewExpand(MRAIDView mraidView) {

    }

    @Override
    public void mraidViewLoaded(MRAIDView mraidView) {
        if (destroyed) {
            return;
        }

        // Drops callbacks from a view that is no longer current, and from any view once the field
        // has been cleared.
        if (mraidView != this.mraidView || this.mraidView == null) {
            return;
        }

        // The container is emptied first, so it holds only this banner after the add.
        container.removeAllViews();
        container.addView(this.mraidView);

        listener.onBannerLoaded();
    }

    @Override
    public void mraidViewClose(MRAIDView mraidView) {
        if (destroyed) {
            return;
        }

        listener.onBannerClose();
    }

    @Override
    public void mraidViewUnload(MRAIDView mraidView) {
        if (destroyed) {
            return;
        }

        // An unload is reported as a load failure with ERROR status. Unlike interruptLoadAd, it
        // does not destroy the view or set the destroyed flag.
        listener.onFailedToLoad(AdapterStatus.ERROR);
    }

    // endregion MRAIDViewListener

    // ----------------------------------------------------------------------------------------
    // region MRAIDNativeFeatureListener
    // ----------------------------------------------------------------------------------------

    @Override
    public void mraidNativeFeatureCallTel(String url) {
    }

    /**
     * Like the telephone handler above, this handler and the video, picture and SMS handlers below
     * do nothing, so those creative requests are dropped.
     */
    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
    }

    @Override
    public void mraidNativeFeaturePlayVideo(String url) {
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        if (destroyed) {
            return;
        }

        // The URL opens through ACTION_VIEW on every call, while the click below is reported only
        // the first time.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        if (!clickTracked) {
            clickTracked = true;
            // Impression URLs are passed along with the click URLs on that first click.
            listener.onBannerClicked(callbacks.clickUrls, callbacks.impressionUrls);
        }
    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {
    }

    // endregion MRAIDNativeFeatureListener
}
