package com.belbelix.sdk.vast.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belbelix.sdk.vast.VideoAdPlayerViewListener;

/**
 * A player view as the screen that shows it sees it: the view, and where its events go.
 */
public interface VideoPlayerViewProxy {

    @NonNull
    View getView();

    /**
     * VastActivity sets this before it puts getView() on screen.
     */
    void setListener(@Nullable VideoAdPlayerViewListener listener);
}
