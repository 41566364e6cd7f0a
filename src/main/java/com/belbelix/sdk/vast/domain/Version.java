/*
 * Parses a dotted version string into numeric major, minor and patch parts and orders versions by
 * those parts. Equality and hashing use the numbers only, while toString returns the string as it
 * was parsed, so 2.0 and 2.0.0 are equal but print differently.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

class Version implements Comparable {

    @NonNull
    @VisibleForTesting
    final Integer major;
    @NonNull
    @VisibleForTesting
    final Integer minor;
    @NonNull
    @VisibleForTesting
    final Integer patch;

    @NonNull
    private final String versionString;

    private Version(@NonNull String string,
                    @NonNull Integer major,
                    @NonNull Integer minor,
                    @NonNull Integer patch) {
        this.versionString = string;
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @Nullable
    static Version parse(@Nullable String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        final String[] vers = string.split("\\.");
        final int versionComponentCount = vers.length;

        if (versionComponentCount < 2) {
            return null;
        }

        final Integer major = Integer.valueOf(vers[0]);
        final Integer minor = Integer.valueOf(vers[1]);
        Integer patch = 0;

        if (versionComponentCount > 2) {
            patch = Integer.parseInt(vers[2]);
        }

        return new Version(string, major, minor, patch);
    }

    /**
     * Compares major, then minor, then patch, and returns the first nonzero result. Parts compare
     * as integers, so 2.10 sorts after 2.9.
     */
    public int compareVersion(@NonNull Version anotherVersion) {
        int comparison = major.compareTo(anotherVersion.major);

        if (comparison != 0) {
            return comparison;
        }

        comparison = minor.compareTo(anotherVersion.minor);

        if (comparison != 0) {
            return comparison;
        }

        return patch.compareTo(anotherVersion.patch);
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // Casts its argument, so the argument must be another Version.
        return compareVersion((Version) another);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Version version = (Version) o;

        return major.equals(version.major)
                && minor.equals(version.minor)
                && patch.equals(version.patch);
    }

    @Override
    public int hashCode() {
        int result = major.hashCode();
        result = 31 * result + minor.hashCode();
        result = 31 * result + patch.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return versionString;
    }
}
