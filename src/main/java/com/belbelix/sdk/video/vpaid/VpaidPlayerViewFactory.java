/*
 * Assembles a VPAID player view from a VastModel. It combines a web view with an interface timeout
 * controller, a player whose HTML comes from a raw resource template, a wrapped event tracker and
 * a progress spinner into a VpaidPlayerView. createPlayerView returns null when the model has no
 * media model or no event tracker can be built. Template substitution and the click-through choice
 * are handled by the two private helpers.
 */
package com.belbelix.sdk.video.vpaid;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import com.belbelix.sdk.utils.ContextUtils;
import com.belbelix.sdk.utils.ResUtils;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VideoPlayerViewProxy;
import com.belbelix.sdk.vast.player.tracking.EventTracker;
import com.belbelix.sdk.vast.util.VASTLog;
import com.belbelix.sdk.video.R;
import com.belbelix.sdk.vpaid.VpaidEventTrackerWrapper;
import com.belbelix.sdk.vpaid.VpaidJavascriptInterface;
import com.belbelix.sdk.vpaid.player.TimeoutHandler;
import com.belbelix.sdk.vpaid.player.VpaidInterfaceTimeoutController;
import com.belbelix.sdk.vpaid.player.VpaidPlayer;
import com.belbelix.sdk.vpaid.player.VpaidPlayerStateValidator;
import com.belbelix.sdk.vpaid.ui.SimpleActivityCallbacks;
import com.belbelix.sdk.vpaid.ui.VpaidPlayerView;
import com.belbelix.sdk.vpaid.ui.VpaidWebView;
import com.belbelix.sdk.vpaid.ui.VpaidWebViewClient;

import java.io.IOException;

public class VpaidPlayerViewFactory {

    @Nullable
    public VideoPlayerViewProxy createPlayerView(@NonNull Context context, @NonNull VastModel vastModel, boolean isCloseButtonEnabled) {

        VastMediaModel vastMediaModel = vastModel.mediaModel;
        // Without a media model there is no creative URL to put into the player HTML, so creation
        // stops here with a log entry.
        if (vastMediaModel == null) {
            VASTLog.e("Unable to create VpaidVastPlayerView. Missing VPAID MediaFile.");
            return null;
        }

        EventTracker eventTracker = EventTracker.buildDefault(vastModel);
        // A null tracker also aborts creation, but without logging.
        if (eventTracker == null) {
            return null;
        }

        // Timeout handling is posted to the main looper. The limit is 10 * 1000 ms, that is 10
        // seconds.
        TimeoutHandler timeoutHandler = new TimeoutHandler(Looper.getMainLooper());
        VpaidInterfaceTimeoutController timeoutController = new VpaidInterfaceTimeoutController(timeoutHandler, 10 * 1000L);

        VpaidWebView vpaidWebView = new VpaidWebView.Builder()
                .setWebViewClient(new VpaidWebViewClient())
                .setWebChromeClient(new WebChromeClient())
                .setTimeoutController(timeoutController)
                .build(context);

        VpaidJavascriptInterface vpaidJavascriptInterface = new VpaidJavascriptInterface();
        VpaidPlayer vpaidPlayer = new VpaidPlayer.Builder()
                .setVpaidPlayerHtml(buildPlayerHtml(context, vastMediaModel))
                .setVpaidWebView(vpaidWebView)
                .setStateValidator(new VpaidPlayerStateValidator())
                .setClickThroughUrl(getClickThroughUrl(vastModel))
                .build();

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.avo_video_circular_progress_drawable));

        // For a context that is not an activity this is null, and the view is then built without
        // lifecycle callbacks.
        Activity activity = ContextUtils.getActivity(context);

        return new VpaidPlayerView.Builder()
                .setVpaidJavascriptInterface(vpaidJavascriptInterface)
                .setVastModel(vastModel)
                .setEventTracker(new VpaidEventTrackerWrapper(eventTracker))
                .setVpaidPlayer(vpaidPlayer)
                .setProgressBar(progressBar)
                .setLifecycleCallbacks(activity != null ? new SimpleActivityCallbacks(activity) : null)
                .build(context);
    }

    @Nullable
    private String buildPlayerHtml(@NonNull Context context, @NonNull VastMediaModel vastMediaModel) {
        try {
            // The raw template avo_vast_vpaid_player has three placeholders. The creative
            // placeholder is replaced with the media URL, and the UI and bridge placeholders with
            // script paths under the app's assets.
            String fileContent = ResUtils.readRaw(context, "avo_vast_vpaid_player");

            return fileContent
                    .replace("[VPAID_CREATIVE_URL]", vastMediaModel.mediaUrl)
                    .replace("[VPAID_UI_PATH]", "file:///android_asset/avo_vast_vpaid_ui.js")
                    .replace("[VPAID_BRIDGE_PATH]", "file:///android_asset/avo_vast_vpaid_bridge.js");

        } catch (IOException | Resources.NotFoundException e) {
            // A missing or unreadable resource is logged, and the method falls through to return
            // null.
            VASTLog.e("Unable to read VPAID player file", e);
        }

        return null;
    }

    @Nullable
    private String getClickThroughUrl(@NonNull VastModel vastModel) {
        // The video click-through URL takes priority and the companion ad's URL is the fallback.
        // For example, an empty videoClickThroughUrl with a companion clickThroughUrl of "c"
        // returns "c"; if both are empty or absent, the result is null.
        if (vastModel.mediaModel != null && !TextUtils.isEmpty(vastModel.mediaModel.videoClickThroughUrl)) {
            return vastModel.mediaModel.videoClickThroughUrl;
        } else if (vastModel.companionAdModel != null && !TextUtils.isEmpty(vastModel.companionAdModel.clickThroughUrl)) {
            return vastModel.companionAdModel.clickThroughUrl;
        } else {
            return null;
        }
    }
}
