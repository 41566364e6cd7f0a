/*
 * Bundle of optional inputs for a client-side adapter's ad request, filled through a fluent
 * Builder. Any field left unset stays null, and nothing is validated. build copies the builder's
 * current field values into final fields, so later setter calls do not change an object already
 * built.
 */
package com.belbelix.sdk.mediation;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.user.UserData;

import java.util.Map;

/**
 * What a client-side network adapter gets to request an ad.
 */
public class AdRequestData {

    @Nullable
    public final UserData userProfile;
    @Nullable
    public final BannerSize bannerSize;
    @Nullable
    public final Location location;
    /**
     * The same Map the builder received: the reference is assigned and not copied, so later
     * changes to that map show here.
     */
    @Nullable
    public final Map<String, String> serverParameters;

    /**
     * Reads each builder field as it stands when build runs.
     */
    private AdRequestData(@NonNull Builder builder) {
        userProfile = builder.userProfile;
        bannerSize = builder.bannerSize;
        location = builder.location;
        serverParameters = builder.serverParameters;
    }

    public static class Builder {

        private UserData userProfile;
        private BannerSize bannerSize;
        private Location location;
        private Map<String, String> serverParameters;

        public Builder setUserProfile(@Nullable UserData userProfile) {
            this.userProfile = userProfile;
            return this;
        }

        public Builder setBannerSize(@Nullable BannerSize bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        public Builder setLocation(@Nullable Location location) {
            this.location = location;
            return this;
        }

        public Builder setServerParameters(@Nullable Map<String, String> serverParameters) {
            this.serverParameters = serverParameters;
            return this;
        }

        /**
         * Each call makes a new object; with no setters called, all four fields are null.
         */
        public AdRequestData build() {
            return new AdRequestData(this);
        }
    }
}
