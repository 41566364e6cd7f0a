package com.belbelix.sdk.vpaid.player;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

/**
 * The handler that the timeouts of calls to the creative run on.
 */
public class TimeoutHandler extends Handler {

    /**
     * The looper decides which thread the timeouts run on, and the factory passes the main looper.
     */
    public TimeoutHandler(@NonNull Looper looper) {
        super(looper);
    }
}
