package com.belbelix.sdk.network;

import java.io.IOException;

/**
 * The server answered with an error.
 */
public class ServerException extends IOException {

    /**
     * Extends IOException, so callers that catch I/O failures also catch this.
     */
    public ServerException(String message) {
        super(message);
    }
}
