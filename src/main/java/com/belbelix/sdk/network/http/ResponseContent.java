package com.belbelix.sdk.network.http;

/**
 * The body of a reply, as a ResponseContentFactory read it.
 */
public interface ResponseContent<T> {

    /**
     * May be read after the reply's stream is closed, so it must hold the data itself.
     */
    T getContent();
}
