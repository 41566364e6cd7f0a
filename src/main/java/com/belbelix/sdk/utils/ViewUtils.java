/*
 * Walks up two chains to find a target: a context's wrapper chain to its Activity, and a view's
 * parent chain to the nearest ancestor of a given class.
 */
package com.belbelix.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewParent;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The Activity behind the context, or null for a context of none.
     */
    @Nullable
    public static Activity getActivity(@Nullable Context context) {
        // Unwraps one ContextWrapper per step; null, or a base context that is no wrapper, ends
        // the loop with null. An Activity is itself a ContextWrapper, so it is checked before
        // unwrapping.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The nearest ancestor of the view of that class.
     */
    @Nullable
    public static <T extends View> T getAncestor(@NonNull View view, @NonNull Class<T> type) {
        // Starts at the parent, so the view itself never counts; parents that are no View, such as
        // the view root, fail isInstance and are passed over.
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        return null;
    }
}
