package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;

import org.json.JSONObject;

/**
 * One entry of a get-ad reply: how to get an ad from one network. The reply's
 * {"type": "CLIENT" | "SERVER" | "SHOW"} picks the kind.
 */
public abstract class MediationCommand {

    @Nullable
    private final String adNetworkId;
    @Nullable
    private final String mediationToken;

    MediationCommand(@NonNull JSONObject json) {
        // Null when the key is absent; a command may carry neither field.
        adNetworkId = json.optString("adNetworkId", null);
        mediationToken = json.optString("mediationToken", null);
    }

    @Nullable
    public String getAdNetworkId() {
        return adNetworkId;
    }

    @Nullable
    public String getMediationToken() {
        return mediationToken;
    }

    /**
     * Hands this command to the factory's build method of its kind.
     */
    public abstract <T extends MediationAdapter> T buildMediationAdapter(@NonNull MediationAdapterFactory factory)
            throws InvalidConfigurationException;

    /**
     * The command of a reply's entry, or null for an unknown type.
     */
    @Nullable
    public static MediationCommand fromJson(@NonNull JSONObject json) {
        // optString gives "" for a missing type, which falls to the default. Matching is
        // case-sensitive, so "show" yields null.
        switch (json.optString("type")) {
            case "CLIENT":
                return new GetClientAdCommand(json);
            case "SERVER":
                return new GetServerAdCommand(json);
            case "SHOW":
                return new ShowAdCommand(json);
            default:
                return null;
        }
    }
}
