/*
 * Optional facts about the user, each with a has-check that callers use before reading.
 */
package com.belbelix.sdk.user;

import android.support.annotation.Nullable;

import java.util.Date;
import java.util.List;

/**
 * What the publisher told about the user; every part is optional.
 */
public class UserData {

    @Nullable
    private Date birthday;
    @Nullable
    private String gender;
    @Nullable
    private List<String> interests;
    /**
     * A plain boolean, so consent reads as false until set.
     */
    private boolean consent;

    public boolean hasBirthday() {
        return birthday != null;
    }

    @Nullable
    public Date getBirthday() {
        return birthday;
    }

    public boolean hasGender() {
        return gender != null;
    }

    @Nullable
    public String getGender() {
        return gender;
    }

    public boolean hasInterests() {
        // An empty list counts as no interests, so hasInterests can be false while getInterests
        // returns a list.
        return interests != null && !interests.isEmpty();
    }

    @Nullable
    public List<String> getInterests() {
        return interests;
    }

    public boolean hasConsent() {
        return consent;
    }
}
