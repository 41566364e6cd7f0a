/*
 * Reads a raw resource chosen by name at run time into a string, looking its id up first and
 * decoding the bytes as UTF-8.
 */
package com.belbelix.sdk.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ResUtils {

    private ResUtils() {
    }

    /**
     * The text of res/raw/{rawName}.
     */
    @NonNull
    public static String readRaw(@NonNull Context context, @NonNull String rawName) throws IOException {
        // getIdentifier returns 0 when no raw resource has that name, and openRawResource then
        // throws, so a wrong name ends in an exception rather than empty text.
        final int id = context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
        // The stream is closed even when reading fails.
        try (InputStream in = context.getResources().openRawResource(id)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1; only the bytes read each time are
            // written.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
