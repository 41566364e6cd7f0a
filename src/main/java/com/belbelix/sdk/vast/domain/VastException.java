/*
 * An IOException subtype for VAST failures described by a message.
 */
package com.belbelix.sdk.vast.domain;

import java.io.IOException;

class VastException extends IOException {

    VastException(String detailMessage) {
        super(detailMessage);
    }
}
