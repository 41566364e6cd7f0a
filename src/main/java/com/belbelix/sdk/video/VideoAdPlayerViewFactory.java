/*
 * Chooses the player view factory for a VAST model: VPAID media goes to the VPAID factory when one
 * is set, and everything else, including VPAID with no VPAID factory, goes to the VAST factory.
 * The setters return this for chaining; with neither factory set, null is returned.
 */
package com.belbelix.sdk.video;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.PlayerViewFactory;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VideoPlayerViewProxy;
import com.belbelix.sdk.video.vast.VastPlayerViewFactory;

/**
 * Aggregator {@link PlayerViewFactory} for video ad,
 * supports VPAID execution
 */
@Keep
public class VideoAdPlayerViewFactory implements PlayerViewFactory {

    @Nullable
    private com.belbelix.sdk.video.vpaid.VpaidPlayerViewFactory vpaidFactory;
    @Nullable
    private VastPlayerViewFactory vastFactory;

    private static boolean isVpaid(@NonNull VastModel vast) {
        // Only the exact, case-sensitive apiFramework "VPAID" counts, and a model without
        // mediaModel is treated as plain VAST.
        return vast.mediaModel != null
                && "VPAID".equals(vast.mediaModel.apiFramework);
    }

    /**
     * The two setters are overloads chosen by static argument type, so a bare null literal is
     * ambiguous at compile time and needs a cast to the intended factory type.
     */
    @NonNull
    public VideoAdPlayerViewFactory setPlayerViewFactory(
            @Nullable com.belbelix.sdk.video.vpaid.VpaidPlayerViewFactory vpaidFactory) {
        this.vpaidFactory = vpaidFactory;
        return this;
    }

    @NonNull
    public VideoAdPlayerViewFactory setPlayerViewFactory(
            @Nullable VastPlayerViewFactory vastFactory) {
        this.vastFactory = vastFactory;
        return this;
    }

    @Nullable
    public VideoPlayerViewProxy createVideoPlayerView(@NonNull Context context,
                                                      @NonNull VastModel vastModel,
                                                      boolean closeButtonEnabled) {
        if (isVpaid(vastModel) && vpaidFactory != null) {
            return vpaidFactory.createPlayerView(context, vastModel, closeButtonEnabled);
        }
        if (vastFactory != null) {
            return vastFactory.createPlayerView(context, vastModel, closeButtonEnabled);
        }
        return null;
    }
}
