/*
 * Opens an InputStream for a location string by parsing it as a URL and calling openStream on it.
 */
package com.belbelix.sdk.vast.util;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class StreamUtils {

    @NonNull
    public static InputStream openStream(@NonNull String location) throws IOException {
        return new URL(location).openStream();
    }

}
