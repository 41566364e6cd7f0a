/*
 * Immutable request for HttpClient, made through Builder; a body that has been set turns it into a
 * JSON upload.
 */
package com.belbelix.sdk.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A request for HttpClient; GET unless set otherwise.
 */
public class HttpRequest {

    /**
     * Package-private so HttpClient reads them without getters.
     */
    @NonNull
    final HttpMethod method;
    @NonNull
    final String url;
    @Nullable
    final String body;

    /**
     * Values are read from the builder once, so changing the builder later does not alter a built
     * request.
     */
    private HttpRequest(@NonNull Builder builder) {
        method = builder.method;
        url = builder.url;
        body = builder.body;
    }

    public static class Builder {

        @NonNull
        private HttpMethod method = HttpMethod.GET;
        private String url;
        @Nullable
        private String body;

        public Builder setHttpMethod(@NonNull HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder setUrl(@NonNull String url) {
            this.url = url;
            return this;
        }

        /**
         * A JSON body, sent as application/json.
         */
        public Builder setJsonBody(@NonNull String body) {
            // A non-null body is what makes HttpClient write it and set the JSON content type; the
            // method is not changed to POST here.
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
