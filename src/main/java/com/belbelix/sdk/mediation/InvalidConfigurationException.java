package com.belbelix.sdk.mediation;

/**
 * An adapter cannot be built for a command.
 */
public class InvalidConfigurationException extends Exception {

    /**
     * The message names what could not be built.
     */
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
