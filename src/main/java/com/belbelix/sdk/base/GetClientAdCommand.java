/*
 * A CLIENT reply entry: beside the base fields it copies the entry's "adNetworkSettings" object
 * into a flat string map, and hands itself to the factory's build method for its own type.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Load the ad through a client-side network module, with its "adNetworkSettings".
 */
public class GetClientAdCommand extends MediationCommand {

    @NonNull
    private final Map<String, String> adNetworkSettings = new HashMap<>();

    GetClientAdCommand(@NonNull JSONObject json) {
        super(json);
        // A missing or non-object "adNetworkSettings" leaves the map empty.
        final JSONObject settings = json.optJSONObject("adNetworkSettings");
        if (settings != null) {
            for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                // Each value is kept as its string form: {"slot": 5} stores "5", and a nested
                // object becomes its JSON text.
                adNetworkSettings.put(key, settings.optString(key));
            }
        }
    }

    @NonNull
    public Map<String, String> getAdNetworkSettings() {
        // Returns the live map, not a copy.
        return adNetworkSettings;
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
