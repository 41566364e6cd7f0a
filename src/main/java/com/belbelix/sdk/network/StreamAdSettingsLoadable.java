/*
 * Runs a HandshakeCall on a Loader and exposes two parts of its reply, stream positioning and
 * in-feed pool settings, to the callback. Both read as null until a load succeeds.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.nativead.StreamAdPositioning;
import com.belbelix.sdk.network.parsers.HandshakeResponse;

import java.io.IOException;

/**
 * Runs an in-feed unit's handshake on a Loader; the reply also stays in the unit's storage.
 */
public class StreamAdSettingsLoadable implements Loader.Loadable {

    @NonNull
    private final Context context;
    @NonNull
    private final HandshakeCall call;
    /**
     * Volatile because the loader thread writes these fields and the callback thread reads them.
     */
    private volatile boolean canceled;
    @Nullable
    private volatile HandshakeResponse response;

    public StreamAdSettingsLoadable(@NonNull Context context, @NonNull AdUnitStorage adUnitStorage,
            @NonNull HandshakeCall call) {
        this.context = context;
        this.call = call;
    }

    @Override
    public void cancelLoad() {
        // Only marks; the call runs to its end and Loader reports the load as canceled.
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

    @Nullable
    public StreamAdPositioning getStreamAdPositioning() {
        // Null when the load failed or has not finished.
        return response == null ? null : response.getStreamAdPositioning();
    }

    @Nullable
    public InFeedAdPoolSettings getInFeedAdPoolSettings() {
        return response == null ? null : response.getInFeedAdPoolSettings();
    }
}
