package com.belbelix.sdk.vast.player;

import android.support.annotation.NonNull;

/**
 * An error a player backend reports, with its type.
 */
public class PlayerError {

    @NonNull
    private final PlayerErrorType type;

    public PlayerError(@NonNull PlayerErrorType type) {
        this.type = type;
    }

    /**
     * Returns the type's number, not the PlayerErrorType object.
     */
    public int getType() {
        return type.getType();
    }
}
