/*
 * A SHOW reply entry carrying the creative itself rather than a way to fetch it: any of "html",
 * "vast" or "nativeData" may be present, each null when absent, plus the "callbacks" block. It
 * hands itself to the factory's build method for its own type.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.parsers.Callbacks;

import org.json.JSONObject;

/**
 * Show the creative that the reply carries: "html" (MRAID), "vast" (VAST XML) or "nativeData"
 * (a native ad), with its "callbacks".
 */
public class ShowAdCommand extends MediationCommand {

    @Nullable
    private final String html;
    @Nullable
    private final String vast;
    @Nullable
    private final NativeAdData nativeData;
    @NonNull
    private final Callbacks callbacks;

    ShowAdCommand(@NonNull JSONObject json) {
        super(json);
        html = json.optString("html", null);
        vast = json.optString("vast", null);
        final JSONObject nativeJson = json.optJSONObject("nativeData");
        // The native data is parsed only when "nativeData" is a JSON object; a missing key or any
        // other value gives null without calling the parser.
        nativeData = nativeJson == null ? null : NativeAdData.fromJson(nativeJson);
        // Callbacks.fromJson receives null when "callbacks" is missing or is not an object.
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

    @Nullable
    public NativeAdData getNativeData() {
        return nativeData;
    }

    @NonNull
    public Callbacks getCallbacks() {
        return callbacks;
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
