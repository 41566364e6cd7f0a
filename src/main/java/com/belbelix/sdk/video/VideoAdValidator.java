/*
 * Decides whether an existing VideoAd can serve a new request. It passes only if the ad was set up
 * with the very same Context instance and the same close-button flag. Any mismatch is logged as a
 * warning and reported as invalid.
 */
package com.belbelix.sdk.video;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.validators.AdSourceValidator;
import com.belbelix.sdk.logger.Logger;

 class VideoAdValidator implements AdSourceValidator<VideoAd> {

    @NonNull
    private final Context context;
    private final boolean closeButtonEnabled;

    @Override
    public boolean isValid(@NonNull Ad advertisement) {
        // The cast throws ClassCastException for any Ad that is not a VideoAd.
        return validate((VideoAd) advertisement);
    }

    public VideoAdValidator(@NonNull Context context, boolean closeButtonEnabled) {
        this.context = context;
        this.closeButtonEnabled = closeButtonEnabled;
    }

    public boolean validate(@NonNull VideoAd advertisement) {
        // This compares by reference, so a distinct Context fails the check even if it is equal.
        if (advertisement.getContext() != context) {
            Logger.warn("Ad is already initialized for different activity. Possible memory leak may occur.");
            return false;
        } else if (advertisement.isCloseButtonEnabled() != closeButtonEnabled) {
            // The logged value is the ad's actual flag, which is the inverse of the expected one.
            Logger.warn("Ad is already initialized with CloseButtonEnabled: " + !closeButtonEnabled);
            return false;
        }

        return true;
    }
}
