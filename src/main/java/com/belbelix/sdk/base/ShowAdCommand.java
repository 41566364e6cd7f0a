package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;
import com.belbelix.sdk.network.parsers.Callbacks;

import org.json.JSONObject;

/**
 * Show the creative that the reply carries: "html" (MRAID) or "vast" (VAST XML), with its
 * "callbacks".
 */
public class ShowAdCommand extends MediationCommand {

    @Nullable
    private final String html;
    @Nullable
    private final String vast;
    @NonNull
    private final Callbacks callbacks;

    ShowAdCommand(@NonNull JSONObject json) {
        super(json);
        html = json.optString("html", null);
        vast = json.optString("vast", null);
        callbacks = Callbacks.fromJson(json.optJSONObject("callbacks"));
    }

    @Nullable
    public String getHtml() {
        return html;
    }

    @Nullable
    public String getVast() {
        return vast;
    }

    @NonNull
    public Callbacks getCallbacks() {
        return callbacks;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends MediationAdapter> T buildMediationAdapter(@NonNull MediationAdapterFactory factory)
            throws InvalidConfigurationException {
        return (T) factory.build(this);
    }
}
