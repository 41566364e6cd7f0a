package com.belbelix.sdk.internal.listeners;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

/**
 * Opens the URL in the browser on a click; does nothing without a URL.
 */
public class OpenUrlClickListener implements View.OnClickListener {

    @Nullable
    private final String url;

    public OpenUrlClickListener(@Nullable String url) {
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        // Null or empty URLs are ignored. Other text is handed to Uri.parse unchecked.
        if (!TextUtils.isEmpty(url)) {
            // NEW_TASK allows starting from a view whose context is not an Activity.
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
