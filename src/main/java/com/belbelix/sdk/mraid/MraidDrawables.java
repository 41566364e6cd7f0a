/*
 * Loads the close-button PNGs as Java resources beside this class and wraps them as density-scaled
 * drawables, turning any failure into an IllegalStateException.
 */
package com.belbelix.sdk.mraid;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images of the close button, shipped beside this class.
 */
public final class MraidDrawables {

    public static final String CLOSE_NORMAL = "avo_mraid_close_normal.png";
    public static final String CLOSE_PRESSED = "avo_mraid_close_pressed.png";

    private MraidDrawables() {
    }

    @NonNull
    public static Drawable getDrawable(@NonNull Resources resources, @NonNull String key) {
        // A name without a leading slash is looked up relative to this class's package, and a
        // missing resource gives a null stream, so decoding then fails.
        try (InputStream in = MraidDrawables.class.getResourceAsStream(key)) {
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Tagging the bitmap as 160 dpi makes a 24 px image draw 48 px wide on a 320 dpi
            // screen; a null bitmap throws here and is caught below.
            bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            return new BitmapDrawable(resources, bitmap);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Missing image " + key, e);
        }
    }
}
