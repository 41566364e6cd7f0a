/*
 * Sends one HttpRequest over a fresh HttpURLConnection and turns the reply into an HttpResponse
 * through a ResponseContentFactory. TEXT is the default factory and reads the whole body as UTF-8.
 * A body on the request makes it a JSON upload, and a status of 400 or more is read from the error
 * stream. The connection is closed after each call.
 */
package com.belbelix.sdk.network.http;

import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP over HttpURLConnection. Every status comes back as a response; only a failed connection
 * throws. Holds no state, so threads may share one.
 */
public class HttpClient {

    /**
     * Used for both connect and read, so a call may wait up to 15 s to connect plus up to 15 s for
     * each read stall.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private static final ResponseContentFactory<String> TEXT = new ResponseContentFactory<String>() {
        @Override
        public ResponseContent<String> create(int statusCode, InputStream inputStream) throws IOException {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            for (int read; (read = inputStream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            // Decoded as UTF-8 whatever charset the server names.
            final String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            return new ResponseContent<String>() {
                @Override
                public String getContent() {
                    return text;
                }
            };
        }
    };

    private final boolean followRedirects;

    public HttpClient() {
        this(true);
    }

    public HttpClient(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    /**
     * The body as text.
     */
    @NonNull
    public HttpResponse<String> execute(@NonNull HttpRequest request) throws IOException {
        return execute(request, TEXT);
    }

    @NonNull
    public <T> HttpResponse<T> execute(@NonNull HttpRequest request, @NonNull ResponseContentFactory<T> factory)
            throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            // With redirects off, a 3xx comes back as its own response.
            connection.setInstanceFollowRedirects(followRedirects);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(request.method.name());
            // Without a body nothing is written, so a GET sends no Content-Type.
            if (request.body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            final int statusCode = connection.getResponseCode();
            // The input stream is not usable for error codes, which is why codes of 400 and up use
            // getErrorStream. That stream is null when the server sent no error body.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // Example: a 404 with no body yields status 404 with empty content, not an exception.
            if (in == null) {
                in = new ByteArrayInputStream(new byte[0]);
            }
            try {
                return new HttpResponse<>(statusCode, connection.getHeaderFields(),
                        factory.create(statusCode, in).getContent());
            } finally {
                in.close();
            }
        } finally {
            // Disconnects even when the factory throws, so a failed read does not leave the
            // connection open.
            connection.disconnect();
        }
    }
}
