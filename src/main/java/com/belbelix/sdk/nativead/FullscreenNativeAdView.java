/*
 * Provides a full-screen native ad view. BUILDER inflates the full-screen layout and binds the
 * same asset slots as the feed view, then wires a close button. The button and its click listener
 * can be supplied in either order: each setter stores its value and, if the button exists, applies
 * whatever listener is currently held.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

@Keep
public class FullscreenNativeAdView extends NativeAdView {

    @NonNull
    public static final Builder BUILDER = new Builder() {
        @NonNull
        @Override
        public NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
            return inflateFullscreenAdView(context, parent);
        }

        @NonNull
        public FullscreenNativeAdView inflateFullscreenAdView(@NonNull Context context,
                                                              @Nullable ViewGroup parent) {
            // The cast assumes the full-screen layout's root is a FullscreenNativeAdView.
            final FullscreenNativeAdView view = (FullscreenNativeAdView) LayoutInflater.from(context)
                    .inflate(R.layout.avo_nativead_fullscreen, parent, false);
            view.setIconView(R.id.native_ad_icon);
            view.setMediaContainerView(R.id.native_ad_media_container);
            view.setTextView(R.id.native_ad_text);
            view.setTitleView(R.id.native_ad_title);
            view.setCallToActionView(R.id.native_ad_call_to_action);
            view.setStarRatingView(R.id.native_ad_star_rating);
            view.setAdChoiceContainerView(R.id.native_ad_choices_container);
            view.setAdChoiceIconView(R.id.native_ad_choices_icon);
            view.setAdAttributionView(R.id.native_ad_attribution);
            final ImageView coverImageView = (ImageView) view.findViewById(R.id.native_ad_image);
            coverImageView.setAdjustViewBounds(true);
            view.setCoverImageView(coverImageView);
            // This runs before any listener is set, so the button carries a null listener until
            // setCloseBtnListener is called.
            view.setCloseBtn(R.id.native_ad_self_close);
            return view;
        }
    };

    /**
     * This stays null when the close id is not found in this view's hierarchy, and then listeners
     * are only stored.
     */
    @Nullable
    View closeBtn;
    @Nullable
    OnClickListener onCloseBtnListener;

    public FullscreenNativeAdView(@NonNull Context context) {
        super(context);
    }

    public FullscreenNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FullscreenNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set view to use as close button.
     */
    public void setCloseBtn(@IdRes int viewId) {
        // findViewById searches this view and its descendants. A later call replaces the earlier
        // button, but the old button keeps its listener.
        closeBtn = findViewById(viewId);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(onCloseBtnListener);
        }
    }

    /**
     * Each call replaces the stored listener, and it reaches the button immediately if one was
     * already found.
     */
    void setCloseBtnListener(@NonNull OnClickListener listener) {
        onCloseBtnListener = listener;
        if (closeBtn != null) {
            closeBtn.setOnClickListener(onCloseBtnListener);
        }
    }

}
