/*
 * Provides a compact list-row native ad view. BUILDER inflates the list layout and binds the icon,
 * text, title, call to action, star rating, ad choices and attribution slots. Unlike the feed and
 * grid views, it binds no media container or cover image and keeps the default measuring.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

@Keep
public class ListNativeAdView extends NativeAdView {

    @NonNull
    public static final Builder BUILDER = new Builder() {
        @NonNull
        @Override
        public NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
            return inflateListAdView(context, parent);
        }

        @NonNull
        public ListNativeAdView inflateListAdView(@NonNull Context context,
                                                  @Nullable ViewGroup parent) {
            // The cast assumes the list layout's root is a ListNativeAdView. attachToRoot false
            // leaves adding the view to the caller.
            ListNativeAdView view = (ListNativeAdView) LayoutInflater.from(context)
                    .inflate(R.layout.avo_nativead_list, parent, false);

            view.setIconView(R.id.native_ad_icon);
            view.setTextView(R.id.native_ad_text);
            view.setTitleView(R.id.native_ad_title);
            view.setCallToActionView(R.id.native_ad_call_to_action);
            view.setStarRatingView(R.id.native_ad_star_rating);
            view.setAdChoiceContainerView(R.id.native_ad_choices_container);
            view.setAdChoiceIconView(R.id.native_ad_choices_icon);
            view.setAdAttributionView(R.id.native_ad_attribution);

            return view;
        }
    };

    /**
     * These constructors only forward to NativeAdView, matching the standard View constructors, so
     * the class can be inflated from XML.
     */
    public ListNativeAdView(@NonNull Context context) {
        super(context);
    }

    public ListNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ListNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
