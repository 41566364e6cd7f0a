/*
 * Common shape of parsed server replies: a required status plus an optional message and handshake.
 * A subclass builder passes the raw reply text to the base Builder. That builder parses the text
 * once into json, reads and checks the shared fields, and leaves json for the subclass to read its
 * own keys. build then enforces the status rules and hands the checked values to the subclass's
 * create, which makes the concrete response.
 */
package com.belbelix.sdk.network.parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.mediation.ResponseStatus;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse {

    @NonNull
    private final ResponseStatus status;
    @Nullable
    private final String message;
    @Nullable
    private final Handshake handshake;

    BaseResponse(@NonNull ResponseStatus status, @Nullable String message,
            @Nullable Handshake handshake) {
        this.status = status;
        this.message = message;
        this.handshake = handshake;
    }

    @NonNull
    public ResponseStatus getStatus() {
        return status;
    }

    @Nullable
    public Handshake getHandshake() {
        return handshake;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    private interface JsonKeys {
        String STATUS = "status";
        String HANDSHAKE = "handshake";
        String MESSAGE = "message";
    }

    abstract static class Builder<T> {

        @NonNull
        final JSONObject json;

        @Nullable
        ResponseStatus status;
        @Nullable
        Handshake.Builder handshake;
        @Nullable
        String message;

        /**
         * Throws ResponseParsingException in three cases: the text is not a JSON object, the
         * status is missing or ResponseStatus.parse returns null for it, or an OK or EMPTY reply
         * lacks a handshake object. An ERROR reply may omit the handshake.
         */
        Builder(@NonNull String responseContent) throws ResponseParsingException {
            try {
                json = new JSONObject(responseContent);
                status = ResponseStatus.parse(json.optString(JsonKeys.STATUS, null));
                // The handshake is read only when its value is a JSON object; any other value
                // counts as absent.
                if (json.optJSONObject(JsonKeys.HANDSHAKE) != null) {
                    handshake = new Handshake.Builder(json.optJSONObject(JsonKeys.HANDSHAKE));
                }
                message = json.optString(JsonKeys.MESSAGE, null);
            } catch (JSONException e) {
                throw new ResponseParsingException(
                        "Couldn't parse response: [" + responseContent + "]", e);
            }
            if (status == null) {
                throw new ResponseParsingException("Received response with [unknown] status");
            }
            if ((status == ResponseStatus.OK || status == ResponseStatus.EMPTY) && handshake == null) {
                throw new ResponseParsingException("Response haven't: [handshake]");
            }
        }

        @NonNull
        public T build() {
            // ERROR replies never carry a handshake, even when one was parsed. The OK and EMPTY
            // check below repeats the constructor's because these fields are package-visible and
            // not final, so they can change before build runs.
            if (status == null) {
                throw new IllegalStateException();
            } else if (status == ResponseStatus.ERROR) {
                handshake = null;
            }
            if ((status == ResponseStatus.OK || status == ResponseStatus.EMPTY) && handshake == null) {
                throw new IllegalStateException();
            } else {
                return create(status, message, handshake != null ? handshake.build() : null);
            }
        }

        @NonNull
        protected abstract T create(@NonNull ResponseStatus status, @Nullable String message,
                @Nullable Handshake handshake);
    }
}
