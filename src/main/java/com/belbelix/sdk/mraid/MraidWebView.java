/*
 * WebView that runs script strings from MraidJsDriver and remembers once it is destroyed, after
 * which scripts are ignored.
 */
package com.belbelix.sdk.mraid;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

public class MraidWebView extends WebView {

    private boolean destroyed;

    public MraidWebView(Context context) {
        super(context);
    }

    @UiThread
    void evaluateScript(@Nullable final String js) {
        if (TextUtils.isEmpty(js)) {
            return;
        }
        if (isDestroyed()) {
            return;
        }
        // Above KitKat the script is evaluated directly with no result callback; older releases
        // run it as a javascript: URL.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(js, null);
        } else {
            loadUrl("javascript:" + js);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Set after super.destroy so evaluateScript stops calling into the dead view; detaching
        // from the parent and dropping children follow.
        destroyed = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
