/*
 * Checked exception that carries a message together with the MRAID action it relates to.
 */
package com.belbelix.sdk.mraid;

import android.support.annotation.NonNull;

public class MraidActionException extends Exception {

    @NonNull
    private final String message;
    @NonNull
    private final String action;

    public MraidActionException(@NonNull String message, @NonNull String action) {
        this.message = message;
        this.action = action;
    }

    /**
     * Returns the stored field, since the superclass constructor is given no message.
     */
    @Override
    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    public String getAction() {
        return action;
    }
}
