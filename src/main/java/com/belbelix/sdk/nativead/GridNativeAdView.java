/*
 * Provides a square grid-cell native ad view. BUILDER inflates the grid layout with fewer slots
 * than the feed view, with no icon, text or star rating. When a parent is given, it sizes the cell
 * to half of the parent's smaller measured side, but at least 160 dp. onMeasure then forces the
 * view into a square and measures each child, and the video player inside the media container,
 * with that same exact square spec.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.nativead.vast.NativeVastPlayerView;

@Keep
public class GridNativeAdView extends NativeAdView {

    /**
     * This is in dp, and the builder converts it to pixels by multiplying it by the display
     * density.
     */
    public static final int MIN_CELL_SIZE_IN_DP = 160;

    @NonNull
    public static final Builder BUILDER = new Builder() {
        @NonNull
        @Override
        public NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
            return inflateGridAdView(context, parent);
        }

        @NonNull
        public GridNativeAdView inflateGridAdView(@NonNull Context context,
                                                  @Nullable ViewGroup parent) {
            GridNativeAdView view = (GridNativeAdView) LayoutInflater.from(context)
                    .inflate(R.layout.avo_nativead_grid, parent, false);
            view.setMediaContainerView(R.id.native_ad_media_container);
            view.setTitleView(R.id.native_ad_title);
            view.setCallToActionView(R.id.native_ad_call_to_action);
            view.setAdChoiceContainerView(R.id.native_ad_choices_container);
            view.setAdChoiceIconView(R.id.native_ad_choices_icon);
            view.setAdAttributionView(R.id.native_ad_attribution);
            final ImageView coverImageView = (ImageView) view.findViewById(R.id.native_ad_image);
            // With adjustViewBounds false, the image does not resize itself to its drawable's
            // aspect ratio, and it keeps the square bounds it is given.
            coverImageView.setAdjustViewBounds(false);
            view.setCoverImageView(coverImageView);
            // Without a parent there is no measured size to work from, so the layout's declared
            // size is kept.
            if (parent != null) {
                final DisplayMetrics displayMetrics = parent.getResources().getDisplayMetrics();
                final float density = displayMetrics.density;
                // Example: a 1080x1920 parent at density 3 gives size 540 and minSize 480, so 540
                // is kept. A 600 px wide parent gives 300, which is raised to 480 with a warning.
                // An unmeasured parent reports 0 and ends at the minimum.
                final int parentSize =
                        Math.min(parent.getMeasuredWidth(), parent.getMeasuredHeight());
                int size = parentSize / 2;
                final int minSize = (int) (density * MIN_CELL_SIZE_IN_DP);
                if (size < minSize) {
                    Logger.warn("Your grid cell is too small for this template. Size will be set to minimal appropriate.");
                    size = minSize;
                }
                // Because the view was inflated against this parent, it already holds params from
                // the parent. Setting them back applies the new square size.
                final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = layoutParams.height = size;
                view.setLayoutParams(layoutParams);
            }
            return view;
        }
    };

    public GridNativeAdView(@NonNull Context context) {
        super(context);
    }

    public GridNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GridNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The larger side wins and the spec modes are ignored, so a 400x500 offer becomes 500x500.
        if (desiredHeight > desiredWidth) {
            desiredWidth = desiredHeight;
        }
        if (desiredWidth > 0) {
            // The layout params are updated as well, so later passes that read them keep the
            // square size.
            getLayoutParams().height = desiredWidth;
            getLayoutParams().width = desiredWidth;
            setMeasuredDimension(desiredWidth, desiredWidth);
            int spec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
            // Children get the exact square spec before super.onMeasure, which then uses that same
            // EXACTLY spec for both width and height.
            measureChildrenWithSpec(spec);
            super.onMeasure(spec, spec);
            return;
        }
        // When both offered sizes are 0, the view falls back to ordinary measuring.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each direct child gets exactly the square size in both dimensions, whatever its own layout
     * params say.
     */
    private void measureChildrenWithSpec(int desiredMeasureSpec) {
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            getChildAt(i).measure(desiredMeasureSpec, desiredMeasureSpec);
        }

        final ViewGroup mediaContainerView = getMediaContainerView();
        if (mediaContainerView != null) {
            // The player sits inside the media container, so the child loop above does not reach
            // it. Any view with this id must be a NativeVastPlayerView, or the cast throws.
            final NativeVastPlayerView vastPlayerView = (NativeVastPlayerView) mediaContainerView.findViewById(R.id.avo_nativead_vast_player_view);
            if (vastPlayerView != null) {
                vastPlayerView.measure(desiredMeasureSpec, desiredMeasureSpec);
            }
        }
    }
}
