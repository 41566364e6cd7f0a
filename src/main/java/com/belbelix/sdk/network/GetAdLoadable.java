/*
 * Wraps one GetAdCall as a Loader loadable and keeps its reply for the callback to read.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.network.parsers.MediationResponse;

import java.io.IOException;

/**
 * Runs a GetAdCall on a Loader.
 */
public class GetAdLoadable implements Loader.Loadable {

    @NonNull
    private final Context context;
    @NonNull
    private final GetAdCall call;
    /**
     * Both fields are volatile because the loader thread writes them while the callback thread
     * reads them.
     */
    private volatile boolean canceled;
    @Nullable
    private volatile MediationResponse response;

    public GetAdLoadable(@NonNull Context context, @NonNull GetAdCall call) {
        this.context = context;
        this.call = call;
    }

    @Override
    public void cancelLoad() {
        // Only marks the load; a running call is not stopped, but Loader then reports it as
        // canceled instead of completed.
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @Override
    public void load() throws IOException {
        response = call.execute(context);
    }

    /**
     * The reply, once the load completed.
     */
    @Nullable
    public MediationResponse getResponse() {
        // Stays null when the call threw.
        return response;
    }
}
