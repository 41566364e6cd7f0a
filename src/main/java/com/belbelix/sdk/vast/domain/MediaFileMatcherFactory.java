package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;

/**
 * The rule for which media files the SDK can play: a video of a supported type, or a VPAID
 * creative in JavaScript.
 */
public class MediaFileMatcherFactory {

    /**
     * The (?i) comes after "video/", so only the subtype ignores case: "video/MP4" and
     * "video/x-matroska" match, "VIDEO/mp4" does not.
     */
    @NonNull
    private static final String SUPPORTED_VIDEO_TYPE_REGEX = "video/.*(?i)(mp4|3gpp|mp2t|webm|matroska)";

    @NonNull
    private static final String VPAID_TYPE_REGEX = "(?i)application/(x-)?javascript";

    boolean isPlayable(@NonNull MediaFile file) {
        return file.mimeType.matches(SUPPORTED_VIDEO_TYPE_REGEX)
                || "VPAID".equalsIgnoreCase(file.apiFramework) && file.mimeType.matches(VPAID_TYPE_REGEX);
    }
}
