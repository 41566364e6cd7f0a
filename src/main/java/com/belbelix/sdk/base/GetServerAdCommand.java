/*
 * A SERVER reply entry carrying an optional "requestData" string on top of the base fields; it
 * hands itself to the factory's build method for its own type.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;

import org.json.JSONObject;

/**
 * Ask the server again, with this command's token and "requestData", for the ad to show.
 */
public class GetServerAdCommand extends MediationCommand {

    @Nullable
    private final String requestData;

    GetServerAdCommand(@NonNull JSONObject json) {
        super(json);
        // Null when the entry has no "requestData" key.
        requestData = json.optString("requestData", null);
    }

    @Nullable
    public String getRequestData() {
        return requestData;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends MediationAdapter> T buildMediationAdapter(@NonNull MediationAdapterFactory factory)
            throws InvalidConfigurationException {
        // The overload is chosen by this class's type; the cast relies on the caller asking for a
        // matching adapter type.
        return (T) factory.build(this);
    }
}
