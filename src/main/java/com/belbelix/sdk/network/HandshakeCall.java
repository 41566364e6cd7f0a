/*
 * Builds the handshake request for one ad unit and posts it to the server's handshake path. On a
 * non-error reply it stores that reply in the unit's storage, where GetAdCall later finds the
 * endpoint and key.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.HandshakeResponse;

import org.json.JSONException;

import java.io.IOException;
import java.util.Set;

/**
 * Posts the handshake of an ad unit to the server and keeps the reply in the unit's storage.
 */
public class HandshakeCall {

    @NonNull
    private final String adUnitId;
    @NonNull
    private final Set<String> availableAdapters;
    @NonNull
    private final AdType adType;
    @NonNull
    private final AdUnitStorage adUnitStorage;
    @NonNull
    private final HttpClient httpClient;

    public HandshakeCall(@NonNull String adUnitId, @NonNull Set<String> availableAdapters,
            @NonNull AdType adType, @NonNull AdUnitStorage adUnitStorage, @NonNull HttpClient httpClient) {
        this.adUnitId = adUnitId;
        this.availableAdapters = availableAdapters;
        this.adType = adType;
        this.adUnitStorage = adUnitStorage;
        this.httpClient = httpClient;
    }

    /**
     * @throws ServerException when the server answers ERROR
     */
    @NonNull
    @WorkerThread
    public HandshakeResponse execute(@NonNull Context context) throws IOException {
        final String reply;
        try {
            // The path is appended straight to the server URL with no separator added, and the
            // request carries whatever handshake key the storage holds at this moment.
            reply = ApiRequest.post(httpClient, Belbelix.getServerUrl() + "handshake", ApiRequest.buildRequest(
                    context, ApiRequest.buildAdUnit(adUnitId, adType), availableAdapters,
                    adUnitStorage.getHandshakeKey()));
        } catch (JSONException e) {
            // Same wrapping as for the ad request, so JSON failures reach callers as IOException.
            throw new IOException("Couldn't build handshake request", e);
        }
        final HandshakeResponse response = new HandshakeResponse.Builder(reply).build();
        // Checked before storing, so an ERROR reply leaves the earlier handshake data in storage
        // untouched.
        if (response.getStatus() == ResponseStatus.ERROR) {
            throw new ServerException("Handshake failed: " + response.getMessage());
        }
        // Stored before returning, so a caller that ignores the return value still sees the
        // handshake through storage.
        adUnitStorage.setHandshakeResponse(response);
        return response;
    }
}
