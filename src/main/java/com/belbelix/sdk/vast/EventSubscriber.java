package com.belbelix.sdk.vast;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Receives the EventManager events of the topics it subscribed to.
 */
public interface EventSubscriber {

    /**
     * Both name and data may be null, so implementations must check them.
     */
    void onReceive(@NonNull Context context, @Nullable String name, @Nullable Bundle data);
}
