/*
 * Process-wide holder of one UserData.
 */
package com.belbelix.sdk.user;

import android.support.annotation.NonNull;

/**
 * Holds the user data sent with every request.
 */
public final class UserDataStorage {

    /**
     * Made eagerly when the class loads, so getInstance needs no locking.
     */
    private static final UserDataStorage INSTANCE = new UserDataStorage();

    @NonNull
    private final UserData userData = new UserData();

    private UserDataStorage() {
    }

    @NonNull
    public static UserDataStorage getInstance() {
        return INSTANCE;
    }

    @NonNull
    public UserData getUserData() {
        // The field is final, so this is the same object on every call and changes to it are seen
        // by every caller.
        return userData;
    }
}
