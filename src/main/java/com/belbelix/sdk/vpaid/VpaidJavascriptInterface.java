package com.belbelix.sdk.vpaid;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

/**
 * What the page's bridge script calls: each VPAID event of the creative, with its arguments as a
 * JSON array, handed on to the listener on the main thread.
 */
public class VpaidJavascriptInterface {

    /**
     * The name the bridge script finds this object under.
     */
    public static final String NAME = "avoVpaidNative";

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private volatile Listener listener;

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onEvent(final String event, final String argsJson) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, so an event posted before a detach
                // but run after it is dropped.
                final Listener listener = VpaidJavascriptInterface.this.listener;
                // An event without a name is dropped, while argsJson may be null.
                if (listener != null && event != null) {
                    listener.onVpaidEvent(event, argsJson);
                }
            }
        });
    }

    public interface Listener {
        void onVpaidEvent(@NonNull String event, @Nullable String argsJson);
    }
}
