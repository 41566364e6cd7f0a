package com.belbelix.sdk.nativead.json2view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.belbelix.sdk.nativead.NativeAdView;

/**
 * The native ad view whose layout comes from a template rather than a layout resource; loading an
 * ad with its BUILDER marks the ad as using the dynamic template.
 */
public class DynamicNativeAdView extends NativeAdView {

    /**
     * Each call builds a new view; parent is not used, so the view comes back unattached.
     */
    public static final NativeAdView.Builder BUILDER = new NativeAdView.Builder() {
        @NonNull
        @Override
        public NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
            return new DynamicNativeAdView(context);
        }
    };

    public DynamicNativeAdView(@NonNull Context context) {
        super(context);
    }
}
