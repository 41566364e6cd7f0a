/*
 * Makes a web view for a VAST icon through its builder, which returns null when there is no icon
 * or it has no resource. getScaledWidth and getScaledHeight turn the icon's size into pixels by
 * screen density. onPlaybackProgress makes the view visible once playback reaches the icon's
 * offset and reports onShown on the first showing only; taps pass the click-through URL to the
 * listener.
 */
package com.belbelix.sdk.video.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belbelix.sdk.vast.domain.VastIconModel;
import com.belbelix.sdk.vast.player.ui.VastWebView;
import com.belbelix.sdk.video.R;

/**
 * Shows the VAST icon once playback reaches its offset; its first showing is reported, and a tap
 * opens its click-through.
 */
@SuppressLint("ViewConstructor")
class IconView extends VastWebView {

    @NonNull
    private final VastIconModel icon;
    @Nullable
    private final IconListener listener;
    /**
     * Remembers the first showing, so onShown is not repeated when the icon is hidden and then
     * reappears.
     */
    private boolean shown;

    private IconView(@NonNull Context context, @NonNull final VastIconModel icon, @Nullable final IconListener listener) {
        super(context);
        this.icon = icon;
        this.listener = listener;
        setId(R.id.avo_video_vast_icon);
        setOnVastClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && icon.clickThroughUrl != null) {
                    listener.onIconClick(icon.clickThroughUrl);
                }
            }
        });
        loadResource(icon.resource);
    }

    int getScaledWidth() {
        // Multiplies by density and truncates; e.g. a width of 30 at density 2.75 gives 82.5, so
        // 82.
        return (int) (icon.width * getResources().getDisplayMetrics().density);
    }

    int getScaledHeight() {
        return (int) (icon.height * getResources().getDisplayMetrics().density);
    }

    void hide() {
        setVisibility(GONE);
    }

    void onPlaybackProgress(long currentPositionMillis) {
        // A position before the offset, in milliseconds, changes nothing, and neither does an
        // already visible view, so repeated progress calls cost only this check; a hidden icon
        // past its offset is made visible again.
        if (currentPositionMillis < icon.offset || getVisibility() == VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);
        if (!shown) {
            shown = true;
            if (listener != null) {
                listener.onShown();
            }
        }
    }

    static class IconViewBuilder {
        @Nullable
        private VastIconModel icon;
        @Nullable
        private IconListener listener;

        IconViewBuilder setIcon(@Nullable VastIconModel icon) {
            this.icon = icon;
            return this;
        }

        IconViewBuilder setListener(IconListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * @return the view, or null when there is no icon to show
         */
        @Nullable
        IconView build(Context context) {
            // E.g. an icon whose resource is null gives null, not an empty view; the listener may
            // be null.
            return icon == null || icon.resource == null ? null : new IconView(context, icon, listener);
        }
    }

    interface IconListener {
        void onIconClick(@NonNull String url);

        void onShown();
    }
}
