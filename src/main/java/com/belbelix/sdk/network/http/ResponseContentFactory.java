package com.belbelix.sdk.network.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the body of a reply.
 */
public interface ResponseContentFactory<T> {

    /**
     * Called for every status, with the error body for codes of 400 and above.
     */
    ResponseContent<T> create(int statusCode, InputStream inputStream) throws IOException;
}
