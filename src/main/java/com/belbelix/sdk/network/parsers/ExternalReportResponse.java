/*
 * Reply to an external report, with nothing beyond the shared status, message and handshake. Its
 * Builder relies entirely on the base parsing and status checks; create is the only path to the
 * private constructor, and the base build calls it after those checks.
 */
package com.belbelix.sdk.network.parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.mediation.ResponseStatus;

public class ExternalReportResponse extends BaseResponse {

    private ExternalReportResponse(@NonNull ResponseStatus status, @Nullable String message,
            @Nullable Handshake handshake) {
        super(status, message, handshake);
    }

    public static class Builder extends BaseResponse.Builder<ExternalReportResponse> {

        public Builder(@NonNull String responseContent) throws ResponseParsingException {
            super(responseContent);
        }

        @Override
        @NonNull
        protected ExternalReportResponse create(@NonNull ResponseStatus status,
                @Nullable String message, @Nullable Handshake handshake) {
            return new ExternalReportResponse(status, message, handshake);
        }
    }
}
