/*
 * Click report reply carrying only the shared status, message and handshake. The private
 * constructor is reached only through Builder.create, which the base build calls after the base
 * parsing and status checks have run.
 */
package com.belbelix.sdk.network.parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.mediation.ResponseStatus;

public class ClickResponse extends BaseResponse {

    private ClickResponse(@NonNull ResponseStatus status, @Nullable String message,
            @Nullable Handshake handshake) {
        super(status, message, handshake);
    }

    public static class Builder extends BaseResponse.Builder<ClickResponse> {

        public Builder(@NonNull String responseContent) throws ResponseParsingException {
            super(responseContent);
        }

        @Override
        @NonNull
        protected ClickResponse create(@NonNull ResponseStatus status, @Nullable String message,
                @Nullable Handshake handshake) {
            return new ClickResponse(status, message, handshake);
        }
    }
}
