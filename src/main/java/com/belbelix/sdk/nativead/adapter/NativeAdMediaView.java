/*
 * Shows a native ad's video, with a still image that stands in when there is no video. A VAST
 * player view and an image view are stacked in one layout. The builder always creates the media
 * view with its player attached, wired to it as that player's listener, and tagged with a fixed
 * view id. Player events decide what is visible: start shows the player and hides the image, while
 * an error shows the image or hides the whole view. Start and completion are passed on to the
 * media listener until release detaches it.
 */
package com.belbelix.sdk.nativead.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbelix.sdk.nativead.R;
import com.belbelix.sdk.nativead.internal.listeners.NativeAdMediaListener;
import com.belbelix.sdk.nativead.listeners.NativeAdVastPlayerViewListener;
import com.belbelix.sdk.nativead.vast.NativeVastPlayerView;

/**
 * A container which holds a fallback image view and a VAST video player view as its child views.
 */
public class NativeAdMediaView extends RelativeLayout implements NativeAdVastPlayerViewListener {

    // References
    @Nullable
    private NativeAdMediaListener listener;
    /**
     * Stays null until the builder attaches a player. Each use checks it for null.
     */
    @Nullable
    private NativeVastPlayerView vastPlayerView;

    /**
     * Hidden until the player reports an error and a drawable was set.
     */
    @NonNull
    private final ImageView imageView;

    void setImage(@Nullable Drawable drawable, @NonNull OnClickListener clickListener) {
        imageView.setImageDrawable(drawable);
        imageView.setOnClickListener(clickListener);
    }

    void setListener(@Nullable NativeAdMediaListener listener) {
        this.listener = listener;
    }

    void setVastPlayerView(@Nullable NativeVastPlayerView vastPlayerView) {
        this.vastPlayerView = vastPlayerView;
    }

    @Override
    public void onError() {
        // Posted, so the visibility change runs on the view's UI thread even when the player
        // reports the error from another thread.
        post(new Runnable() {
            @Override
            public void run() {
                // With no fallback image, the whole media view is hidden so the ad shows no empty
                // box.
                if (imageView.getDrawable() == null) {
                    setVisibility(GONE);
                } else {
                    imageView.setVisibility(VISIBLE);
                    if (vastPlayerView != null) {
                        vastPlayerView.setVisibility(GONE);
                    }
                }
            }
        });
    }

    void release() {
        // Dropped first, so late player events no longer reach the adapter.
        listener = null;

        if (vastPlayerView != null) {
            vastPlayerView.clear();
            vastPlayerView.setListener(null);
        }
    }

    @Override
    public void onClick() {
        // no-op override
    }

    @Override
    public void onCompleted() {
        if (listener != null) {
            listener.onVideoCompleted();
        }
    }

    @Override
    public void onStarted() {
        // The media view itself is made visible again, because an earlier error may have hidden
        // it.
        setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
        if (vastPlayerView != null) {
            vastPlayerView.setVisibility(VISIBLE);
        }

        if (listener != null) {
            // The adapter reports the impression when it receives this event. So video playback
            // start counts as the ad being shown.
            listener.onBannerShown();
        }
    }

    /**
     * Private, so instances come only from the builder, which always attaches a player and a
     * listener.
     */
    private NativeAdMediaView(@NonNull Context context) {
        super(context);

        // Init
        final LayoutParams matchParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        matchParams.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);

        imageView = new ImageView(context);
        imageView.setLayoutParams(matchParams);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setVisibility(GONE);

        addView(imageView);
    }

    public static class NativeAdMediaViewBuilder {

        @Nullable
        private NativeVastPlayerView.NativeVastPlayerViewBuilder playerBuilder;
        @Nullable
        private NativeAdMediaListener listener;

        @NonNull
        NativeAdMediaViewBuilder setPlayerBuilder(@Nullable NativeVastPlayerView.NativeVastPlayerViewBuilder eventPlayerBuilder) {
            this.playerBuilder = eventPlayerBuilder;
            return this;
        }

        @NonNull
        NativeAdMediaViewBuilder setListener(@Nullable NativeAdMediaListener listener) {
            this.listener = listener;
            return this;
        }

        @Nullable
        public NativeAdMediaView build(@NonNull Context context) {
            final NativeVastPlayerView vastPlayerView = (playerBuilder == null) ?
                    null : playerBuilder.build(context);

            // Returns null unless both the player view and the listener exist. renderAdView logs
            // this case and renders without media.
            if (vastPlayerView == null || listener == null) {
                return null;
            }

            final NativeAdMediaView mediaView = new NativeAdMediaView(context);
            mediaView.setListener(listener);
            mediaView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            mediaView.setBackgroundColor(Color.TRANSPARENT);
            // This id lets NativeAdAdapter find and remove this view before rendering again.
            mediaView.setId(R.id.avo_nativead_media_view);

            // VAST
            final LayoutParams playerLayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            playerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);

            vastPlayerView.setLayoutParams(playerLayoutParams);
            // The media view listens to the player, so start, completion and error events drive
            // the visibility rules above.
            vastPlayerView.setListener(mediaView);

            mediaView.setVastPlayerView(vastPlayerView);
            mediaView.addView(vastPlayerView);

            return mediaView;
        }
    }
}
