/*
 * Fetches an ad reply for one ad unit. It makes sure the unit's storage holds a handshake, reads
 * the endpoint that handshake left there, posts a request built by ApiRequest with the handshake
 * key, and parses the reply into a MediationResponse. This call and HandshakeCall share the
 * storage, so the handshake must be stored before the endpoint is read.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.MediationResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Set;

/**
 * Asks the handshake's endpoint for an ad; runs the handshake first when the unit has none. A
 * server-side command's second call carries its mediation token and request data.
 */
public class GetAdCall {

    @NonNull
    private final String adUnitId;
    @NonNull
    private final Set<String> availableAdapters;
    @NonNull
    private final AdType adType;
    @NonNull
    private final BannerSize bannerSize;
    @Nullable
    private final String mediationToken;
    @Nullable
    private final String requestData;
    @NonNull
    private final AdUnitStorage adUnitStorage;
    @NonNull
    private final HttpClient httpClient;

    public GetAdCall(@NonNull String adUnitId, @NonNull Set<String> availableAdapters,
            @NonNull AdType adType, @NonNull BannerSize bannerSize, @Nullable String mediationToken,
            @Nullable String requestData, @NonNull AdUnitStorage adUnitStorage, @NonNull HttpClient httpClient) {
        this.adUnitId = adUnitId;
        this.availableAdapters = availableAdapters;
        this.adType = adType;
        this.bannerSize = bannerSize;
        this.mediationToken = mediationToken;
        this.requestData = requestData;
        this.adUnitStorage = adUnitStorage;
        this.httpClient = httpClient;
    }

    /**
     * @return an OK or EMPTY reply
     * @throws ServerException when the server answers ERROR or gives no endpoint
     */
    @NonNull
    @WorkerThread
    public MediationResponse execute(@NonNull Context context) throws IOException {
        // HandshakeCall stores its reply in the same storage, so the endpoint read below is the
        // fresh one. A failed handshake throws and stops the request here.
        if (!adUnitStorage.hasHandshake()) {
            new HandshakeCall(adUnitId, availableAdapters, adType, adUnitStorage, httpClient).execute(context);
        }
        final String endpoint = adUnitStorage.getEndpoint();
        // An empty endpoint counts as missing, so nothing is posted to a blank URL.
        if (endpoint == null || endpoint.isEmpty()) {
            throw new ServerException("No endpoint for ad unit [" + adUnitId + "]");
        }
        final String reply;
        try {
            final JSONObject body = ApiRequest.buildRequest(context,
                    ApiRequest.buildAdUnit(context, adUnitId, bannerSize, adType), availableAdapters,
                    adUnitStorage.getHandshakeKey());
            // org.json removes a key when put gets a null value, so a null token or null request
            // data is left out of the body.
            body.put("mediationToken", mediationToken);
            body.put("requestData", requestData);
            reply = ApiRequest.post(httpClient, endpoint, body);
        } catch (JSONException e) {
            // Wrapping the JSON error as an IOException gives callers one failure type, which
            // Loader passes to onLoadError.
            throw new IOException("Couldn't build ad request", e);
        }
        final MediationResponse response = new MediationResponse.Builder(reply).build();
        // Only ERROR throws here; any other status, EMPTY included, goes back to the caller, while
        // a reply that cannot be parsed throws from the builder instead.
        if (response.getStatus() == ResponseStatus.ERROR) {
            throw new ServerException("Ad request failed: " + response.getMessage());
        }
        return response;
    }
}
