/*
 * Downloads one media URL on a worker thread and saves the response body through MediaStorage,
 * exposing the string that storage returns as the result. load checks that the scheme is http or
 * https, then sends one request through HttpClient. MediaContentFactory receives the response and
 * saves the stream only for 2xx statuses. If the download is skipped or yields nothing, result
 * stays null and load throws IOException, so callers read getResult only after a load that did not
 * throw.
 */
package com.belbelix.sdk.nativead.network;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.belbelix.sdk.nativead.utils.MediaStorage;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.http.ResponseContent;
import com.belbelix.sdk.network.http.ResponseContentFactory;

import java.io.IOException;
import java.io.InputStream;

@Keep
public class MediaStorageLoadable implements Loader.Loadable {

    @NonNull
    private final MediaStorage mediaStorage;
    @NonNull
    private final String url;

    /**
     * Written by load on the worker thread and read through getResult from other threads, hence
     * volatile; it stays null until a save succeeds.
     */
    @Nullable
    private volatile String result;
    private volatile boolean isCanceled;

    public MediaStorageLoadable(@NonNull final MediaStorage mediaStorage,
                                @NonNull final String url) {
        this.mediaStorage = mediaStorage;
        this.url = url;
    }

    @Nullable
    public String getResult() {
        return result;
    }

    @Override
    public void cancelLoad() {
        // Only records the request in a volatile flag, which isLoadCanceled reports to the loader.
        isCanceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return isCanceled;
    }

    @Override
    @WorkerThread
    public void load() throws IOException, InterruptedException {

        final Uri uri = Uri.parse(url);
        // Other schemes, such as file or content, skip the download entirely, leaving result null
        // so the check below throws.
        if (MediaDownloader.isHttpUri(uri)) {
            result = MediaDownloader.download(mediaStorage, uri);
        }

        // A null result covers three cases: a non-http scheme, a non-2xx response, and
        // storage.save returning null.
        if (result == null) {
            throw new IOException("Failed to decode stream.");
        }
    }

    @VisibleForTesting
    static final class MediaDownloader {

        @VisibleForTesting
        static boolean isHttpUri(@NonNull final Uri uri) {
            final String scheme = uri.getScheme();
            return "http".equals(scheme) || "https".equals(scheme);
        }

        @VisibleForTesting
        @Nullable
        static String download(@NonNull MediaStorage mediaStorage,
                               @NonNull Uri uri)
                throws IOException {


            // A new client is made for each download; nothing is shared between loads.
            final HttpClient httpClient = new HttpClient(false);

            final String url = uri.toString();
            final HttpRequest request = new HttpRequest.Builder()
                    .setUrl(url)
                    .build();

            // The factory saves the body while the response is being handled, so getContent
            // returns the stored string and not the body itself.
            return httpClient.execute(request, new MediaContentFactory(mediaStorage, url)).getContent();
        }

    }

    @VisibleForTesting
    static final class MediaContentFactory implements ResponseContentFactory<String> {

        @NonNull
        private final MediaStorage storage;
        @NonNull
        private final String url;

        @VisibleForTesting
        MediaContentFactory(@NonNull final MediaStorage storage,
                            @NonNull final String url) {
            this.storage = storage;
            this.url = url;
        }

        @NonNull
        @Override
        public ResponseContent<String> create(int statusCode, @NonNull InputStream inputStream) throws IOException {
            return new MediaStorageContent(storage, url, statusCode, inputStream);
        }

        private static final class MediaStorageContent implements ResponseContent<String> {

            @Nullable
            private final String content;

            private MediaStorageContent(@NonNull final MediaStorage storage,
                                        @NonNull final String url,
                                        final int statusCode,
                                        @NonNull final InputStream inputStream) throws IOException {
                // Only 2xx responses are saved. A 404, for example, sets content to null without
                // reading the stream here.
                if (statusCode >= 200 && statusCode < 300) {
                    // The content is whatever storage.save returns for this stream keyed by the
                    // URL.
                    content = storage.save(inputStream, url);
                } else {
                    content = null;
                }
            }

            @Nullable
            public String getSavedContent() {
                return content;
            }

            @Nullable
            @Override
            public String getContent() {
                return getSavedContent();
            }
        }
    }
}
