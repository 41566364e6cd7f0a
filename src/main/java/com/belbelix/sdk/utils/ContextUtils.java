/*
 * Finds the Activity behind a context by handing the lookup to ViewUtils, so both classes give the
 * same answer.
 */
package com.belbelix.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

public final class ContextUtils {

    private ContextUtils() {
    }

    @Nullable
    public static Activity getActivity(@Nullable Context context) {
        return ViewUtils.getActivity(context);
    }
}
