/*
 * Provides a feed-style native ad view. The static BUILDER inflates the feed layout, binds each ad
 * asset slot to its view id and sets up the cover image. onMeasure then sizes that cover image to
 * a 16:9 strip of the offered width, capped by a dimension resource, before the normal measure
 * pass sizes everything else.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

@Keep
public class FeedNativeAdView extends NativeAdView {

    @NonNull
    public static final Builder BUILDER = new Builder() {
        @NonNull
        @Override
        public NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
            return inflateFeedAdView(context, parent);
        }

        @NonNull
        public FeedNativeAdView inflateFeedAdView(@NonNull Context context,
                                                  @Nullable ViewGroup parent) {
            // The cast assumes the root of the feed layout is a FeedNativeAdView, and a different
            // root throws ClassCastException. With attachToRoot false, the parent only supplies
            // layout params and the caller adds the view itself.
            FeedNativeAdView view = (FeedNativeAdView) LayoutInflater.from(context)
                    .inflate(R.layout.avo_nativead_feed, parent, false);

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
            // adjustViewBounds lets the image keep its aspect ratio inside the bounds that
            // onMeasure fixes.
            coverImageView.setAdjustViewBounds(true);
            view.setCoverImageView(coverImageView);

            return view;
        }
    };

    public FeedNativeAdView(@NonNull Context context) {
        super(context);
    }

    public FeedNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        final ImageView coverImageView = getCoverImageView();
        // This is skipped when no cover image was bound or when the width spec carries size 0, so
        // the layout's own cover sizes stay in effect.
        if (coverImageView != null && parentWidth > 0) {
            // For example, a width of 1080 px gives 1080 * 9/16 = 607.5, which the int cast
            // truncates to 607 px.
            int height = (int) (parentWidth * (9.0f / 16.0f));
            final int maxHeight = coverImageView.getResources()
                    .getDimensionPixelSize(R.dimen.avo_nativead_feed_media_max_height);
            if (height > maxHeight) {
                // if required height is greater than max allowed crop media
                height = maxHeight;
            }
            // The layout params are written as well as measured, so that super.onMeasure, which
            // measures children from their params, keeps the same fixed size.
            coverImageView.getLayoutParams().width = parentWidth;
            coverImageView.getLayoutParams().height = height;
            coverImageView.measure(
                    MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            );
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
