package com.belbelix.sdk.nativead.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A file cache of downloaded media in the app's cache folder, keyed by the media's URL; a file is
 * good for the time to live it was made with. Paths handed out are absolute.
 */
public class MediaStorage {

    @NonNull
    private final File folder;
    private final long ttlMillis;

    public MediaStorage(@NonNull Context context, long ttlMillis) {
        // Every instance uses the same folder, so instances with different time-to-live values
        // judge the same files differently.
        this.folder = new File(context.getCacheDir(), "avo_media");
        this.ttlMillis = ttlMillis;
    }

    /**
     * @return the cached file of the URL, or null when there is none still good
     */
    @Nullable
    public String getCacheUrl(@NonNull String mediaUrl) {
        final File file = fileOf(mediaUrl);
        // Age is counted from the file's last write. A time to live of 0 or less never finds a
        // file.
        return file.isFile() && System.currentTimeMillis() - file.lastModified() < ttlMillis
                ? file.getAbsolutePath() : null;
    }

    /**
     * Writes the body as the URL's cached file; a partly written file never takes its place.
     */
    @Nullable
    public String save(@NonNull InputStream body, @NonNull String url) throws IOException {
        // An existing folder passes without calling mkdirs.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        // A unique temp name in the same folder keeps the rename on one file system, and
        // concurrent saves never share a part file.
        final File part = File.createTempFile("media", ".part", folder);
        try (OutputStream out = new FileOutputStream(part)) {
            final byte[] buffer = new byte[8192];
            for (int read; (read = body.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
        final File file = fileOf(url);
        // If the rename fails, the part file is removed and the failure is reported.
        if (!part.renameTo(file)) {
            part.delete();
            throw new IOException("Cannot store " + file);
        }
        return file.getAbsolutePath();
    }

    @NonNull
    private File fileOf(@NonNull String url) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            // %040x pads to 40 hex digits, so names keep a fixed length even when the digest
            // starts with zero bytes.
            return new File(folder, String.format("%040x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
