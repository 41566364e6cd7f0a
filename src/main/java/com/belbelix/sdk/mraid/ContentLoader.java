/*
 * Fetches a text document for the MRAID code, either from the app's bundled assets or over HTTP,
 * and keeps it for getContent. load picks the source from the URL scheme. File URLs are read from
 * assets after the asset prefix is cut off. Anything else goes through the HttpClient, following
 * redirects by recursing on the Location header. getContent stays null until a load returns
 * without throwing, and cancelLoad and isLoadCanceled only set and report a flag.
 */
package com.belbelix.sdk.mraid;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpMethod;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.http.HttpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ContentLoader implements Loader.Loadable {

    /**
     * Length of the asset URL prefix, 22 characters, used to cut the asset path out of a file URL.
     */
    private static final int ASSET_PREFIX_LENGTH = "file:///android_asset/".length();

    @NonNull
    private final Context context;
    @NonNull
    private final HttpClient httpClient;
    @NonNull
    private final String url;

    @Nullable
    private String content;
    private boolean canceled;


    ContentLoader(@NonNull Context content, @NonNull HttpClient httpClient, @NonNull String url) {
        this.context = content;
        this.httpClient = httpClient;
        this.url = url;
    }

    @Nullable
    String getContent() {
        return content;
    }

    @Override
    public void cancelLoad() {
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @Override
    public void load() throws IOException, InterruptedException {
        if ("file".equals(Uri.parse(url).getScheme())) {
            String assetName = url.substring(ASSET_PREFIX_LENGTH);
            loadFromAssets(assetName);
        } else {
            loadFromNetwork(url);
        }
    }

    private void loadFromAssets(@NonNull String assetName) throws IOException {
        InputStream inputStream = context.getAssets().open(assetName);
        if (inputStream == null) {
            throw new IOException("Failed to read file [" + url + "]");
        }
        content = readStream(inputStream);
    }

    /**
     * Reads the whole stream as UTF-8 and closes it through the reader even when reading throws;
     * the result ends with a newline whenever any line was read, and an empty stream gives an
     * empty string.
     */
    @NonNull
    private static String readStream(@NonNull InputStream is) throws IOException {
        final StringBuilder out = new StringBuilder();
        String line;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            // readLine strips line breaks, so each line gets its break back.
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            return out.toString();

        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    private void loadFromNetwork(@NonNull String url) throws IOException {
        final HttpRequest httpRequest = new HttpRequest
                .Builder()
                .setHttpMethod(HttpMethod.GET)
                .setUrl(url)
                .build();

        final HttpResponse httpResponse = httpClient.execute(httpRequest);

        // Any status of 300 or above takes this branch: with a Location header the request repeats
        // on that URL, so only the final response's body is stored.
        if (httpResponse.getStatusCode() >= 300) {
            final String locationHeaderValue = httpResponse.getHeader("Location");
            if (TextUtils.isEmpty(locationHeaderValue)) {
                throw new IOException("Received redirect for url [" + url + "], but didn't find [Location] header in response");
            } else {
                loadFromNetwork(locationHeaderValue);
            }
        } else {
            // The body is cast to String; a null body fails the load instead of leaving content
            // unset.
            final String content = (String) httpResponse.getContent();
            if (content == null) {
                throw new IOException("Failed to load content from url [" + url + "]");
            }
            this.content = content;
        }
    }
}
