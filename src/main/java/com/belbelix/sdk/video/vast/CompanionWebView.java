/*
 * Builds a web view for a VAST companion through its builder, which returns null when there is no
 * companion or it has no resource. The view loads that resource as soon as it is made and sends
 * taps to the listener as click-throughs. The caller shows and hides it with show and hide.
 */
package com.belbelix.sdk.video.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belbelix.sdk.vast.domain.VastCompanionAdModel;
import com.belbelix.sdk.vast.player.ui.VastWebView;
import com.belbelix.sdk.video.R;

/**
 * Shows the companion ad over the player once the video has ended; a tap opens its click-through.
 */
@SuppressLint("ViewConstructor")
class CompanionWebView extends VastWebView {

    /**
     * Private so every instance goes through the builder's null checks.
     */
    private CompanionWebView(@NonNull Context context, @NonNull final VastCompanionAdModel companionAd,
            @Nullable final ClickThroughListener listener) {
        super(context);
        setId(R.id.avo_video_vast_companion);
        setOnVastClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each tap, so a companion without a click-through URL takes taps but
                // does nothing, and a null listener is allowed.
                if (listener != null && companionAd.clickThroughUrl != null) {
                    listener.onClickThrough(companionAd.clickThroughUrl);
                }
            }
        });
        // Loading starts here, whether or not the view is visible yet.
        loadResource(companionAd.resource);
    }

    void hide() {
        setVisibility(GONE);
    }

    void show() {
        setVisibility(VISIBLE);
    }

    static class CompanionWebViewBuilder {
        @Nullable
        private VastCompanionAdModel companionAd;
        @Nullable
        private ClickThroughListener listener;

        CompanionWebViewBuilder setCompanionAd(@Nullable VastCompanionAdModel companionAd) {
            this.companionAd = companionAd;
            return this;
        }

        CompanionWebViewBuilder setClickListener(ClickThroughListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * @return the view, or null when there is no companion to show
         */
        @Nullable
        CompanionWebView build(Context context) {
            // E.g. a companion whose resource is null gives null, not an empty view.
            return companionAd == null || companionAd.resource == null ? null
                    : new CompanionWebView(context, companionAd, listener);
        }
    }

    interface ClickThroughListener {
        void onClickThrough(@NonNull String url);
    }
}
