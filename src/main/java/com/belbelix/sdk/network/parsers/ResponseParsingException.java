package com.belbelix.sdk.network.parsers;

import java.io.IOException;

/**
 * A server reply that cannot be read.
 */
public class ResponseParsingException extends IOException {

    public ResponseParsingException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying parser error as the cause.
     */
    public ResponseParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
