package com.belbelix.sdk.vast.domain;

import java.io.IOException;

/**
 * Thrown when a VAST XML can't be parsed.
 */
public class VastParseException extends IOException {
    /**
     * Construct a VastParseException
     *
     * @param cause a throwable responsible for failed parsing
     */
    VastParseException(Throwable cause) {
        // The message is taken from the cause's toString().
        super(cause);
    }
}
