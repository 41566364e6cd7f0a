/*
 * Turns the get-ad reply into a status, message and handshake, which BaseResponse.Builder handles,
 * plus the refresh interval and an ordered list of commands. Builder's constructor takes the raw
 * text, and create fills in the parts specific to this reply from the parsed json.
 */
package com.belbelix.sdk.network.parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.base.MediationCommand;
import com.belbelix.sdk.mediation.ResponseStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Get-ad reply: the refresh interval in seconds and the commands to try, in order.
 */
public class MediationResponse extends BaseResponse {

    private final int refreshInterval;
    @NonNull
    private final List<MediationCommand> commands;

    private MediationResponse(@NonNull ResponseStatus status, @Nullable String message,
            @Nullable Handshake handshake, int refreshInterval, @NonNull List<MediationCommand> commands) {
        super(status, message, handshake);
        this.refreshInterval = refreshInterval;
        this.commands = commands;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    @NonNull
    public List<MediationCommand> getCommands() {
        return commands;
    }

    public static class Builder extends BaseResponse.Builder<MediationResponse> {

        public Builder(@NonNull String responseContent) throws ResponseParsingException {
            super(responseContent);
        }

        @NonNull
        @Override
        protected MediationResponse create(@NonNull ResponseStatus status, @Nullable String message,
                @Nullable Handshake handshake) {
            final List<MediationCommand> commands = new ArrayList<>();
            // A missing or non-array commands key gives an empty list.
            final JSONArray array = json.optJSONArray("commands");
            for (int i = 0; array != null && i < array.length(); i++) {
                final JSONObject entry = array.optJSONObject(i);
                // Entries that are not objects, and objects for which MediationCommand returns
                // null, are skipped, and the rest keep their order. Example: [cmdA, 5, cmdB] gives
                // [cmdA, cmdB] when both commands parse.
                final MediationCommand command = entry == null ? null : MediationCommand.fromJson(entry);
                if (command != null) {
                    commands.add(command);
                }
            }
            // optInt gives 0 when refreshInterval is absent or not a number.
            return new MediationResponse(status, message, handshake, json.optInt("refreshInterval"),
                    Collections.unmodifiableList(commands));
        }
    }
}
