/*
 * Collects the report's fields through chained setters. post then starts a thread that builds the
 * request, adds the handshake key from the unit's storage, sends it to the server's video-report
 * path and logs the parsed status. Fields never set stay null, and the caller gets no result and
 * no error back.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.VideoReportResponse;

import org.json.JSONObject;

import java.util.Set;

/**
 * Reports a completed video to the server, off the calling thread.
 */
public class VideoReportApiRequest {

    private String adUnitId;
    private Set<String> availableAdapters;
    private AdType adType;
    private String adNetworkId;
    /**
     * Each setter returns this so calls can be chained before post.
     */
    private String mediationToken;

    public VideoReportApiRequest withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public VideoReportApiRequest withAvailableAdapters(Set<String> availableAdapters) {
        this.availableAdapters = availableAdapters;
        return this;
    }

    public VideoReportApiRequest withBannerType(AdType adType) {
        this.adType = adType;
        return this;
    }

    public VideoReportApiRequest withAdNetworkId(String adNetworkId) {
        this.adNetworkId = adNetworkId;
        return this;
    }

    public VideoReportApiRequest withMediationToken(String mediationToken) {
        this.mediationToken = mediationToken;
        return this;
    }

    public void post(@NonNull final Context context) {
        // A new thread per report, so post returns at once and the caller's thread never waits on
        // the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject body = ApiRequest.buildRequest(context,
                            ApiRequest.buildAdUnit(adUnitId, adType), availableAdapters,
                            AdUnitStorage.getInstance(adUnitId, adType).getHandshakeKey());
                    body.put("adNetworkId", adNetworkId);
                    // A null value removes the key in org.json, so unset fields are left out of
                    // the body.
                    body.put("mediationToken", mediationToken);
                    final VideoReportResponse response = new VideoReportResponse.Builder(ApiRequest.post(
                            new HttpClient(), Belbelix.getServerUrl() + "video-report", body)).build();
                    Logger.debug("Video report: " + response.getStatus());
                } catch (Exception e) {
                    Logger.error("Video report failed", e);
                }
            }
        }, "VideoReport").start();
    }
}
