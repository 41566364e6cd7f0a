/*
 * Converts between pixels and density-independent pixels using the display metrics of the given
 * context's resources.
 */
package com.belbelix.sdk.mraid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class DisplayUtils {

    public static int pxToDp(@NonNull Context context, @Px int px) {
        // The cast truncates toward zero: 301 px at density 2.0 gives 150 dp.
        return (int) (px / getDisplayMetrics(context).density);
    }

    @Px
    public static int dpToPx(@NonNull Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context));
    }

    @NonNull
    private static DisplayMetrics getDisplayMetrics(@NonNull Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
