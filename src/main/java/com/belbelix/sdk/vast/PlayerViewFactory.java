/*
 * Turns a VAST model and the close-button choice into a view proxy for the screen that shows the
 * ad.
 */
package com.belbelix.sdk.vast;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VideoPlayerViewProxy;

/**
 * Makes the view that plays a VAST model.
 */
public interface PlayerViewFactory {

    /**
     * A null result means no view was made, and callers must handle it.
     */
    @Nullable
    VideoPlayerViewProxy createVideoPlayerView(@NonNull Context context, @NonNull VastModel vastModel,
            boolean closeButtonEnabled);
}
