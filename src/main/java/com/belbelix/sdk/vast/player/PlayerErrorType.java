package com.belbelix.sdk.vast.player;

/**
 * A player backend's kind of error: 0 source or I/O, 1 unsupported or renderer, 2 timeout,
 * anything else unknown.
 */
public interface PlayerErrorType {

    /**
     * Values other than 0, 1 and 2 mean unknown.
     */
    int getType();
}
