/*
 * Instance wrapper over Logger, so adapters get an object instead of static calls. Both methods
 * log at error level with no tags.
 */
package com.belbelix.sdk.mediation;

import com.belbelix.sdk.logger.Logger;

/**
 * Logger handed to the network adapters.
 */
public class MediationLogger {

    public static final MediationLogger LOGGER = new MediationLogger();

    public void error(String message) {
        Logger.error(message);
    }

    public void error(String message, Throwable throwable) {
        Logger.error(message, throwable);
    }
}
