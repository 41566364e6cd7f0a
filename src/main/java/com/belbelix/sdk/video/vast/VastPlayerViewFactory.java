package com.belbelix.sdk.video.vast;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.VideoPlayerViewProxy;
import com.belbelix.sdk.vast.player.tracking.EventTracker;

/**
 * Makes the player view of a plain VAST video.
 */
public class VastPlayerViewFactory {

    /**
     * @return the view, or null when the model has no media to play
     */
    @Nullable
    public VideoPlayerViewProxy createPlayerView(@NonNull Context context, @NonNull VastModel vastModel,
            boolean closeButtonEnabled) {
        // Autoplay follows closeButtonEnabled. Each call builds its own player and tracker from
        // the model.
        return new VideoVastPlayerView.VastVideoPlayerViewBuilder()
                .setVastModel(vastModel)
                .setVastPlayer(VastPlayer.buildDefault(context))
                .setTracker(EventTracker.buildDefault(vastModel))
                .setAutoPlay(closeButtonEnabled)
                .build(context);
    }
}
