/*
 * Static, process-wide map from network name to its configuration, plus a helper that instantiates
 * a class by name. add and get are synchronized on the class. A second add with the same name
 * replaces the earlier configuration.
 */
package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;

import com.belbelix.sdk.vast.util.ReflectUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The client-side network configurations, by name.
 */
public final class MediationAdapterRegistry {

    private static final Map<String, MediationConfig> CONFIGS = new HashMap<>();

    private MediationAdapterRegistry() {
    }

    @NonNull
    public static <T> T create(@NonNull String className, @NonNull Class<T> type) throws Exception {
        // Reflection failures propagate as Exception; cast throws ClassCastException when the new
        // object is not of the given type.
        return type.cast(ReflectUtils.newInstanceNoArgs(className));
    }

    public static synchronized void add(@NonNull MediationConfig config) {
        CONFIGS.put(config.name(), config);
    }

    @NonNull
    public static synchronized MediationConfig get(@NonNull String name) throws InvalidConfigurationException {
        final MediationConfig config = CONFIGS.get(name);
        // An unknown name is reported as a configuration error for the caller to handle.
        if (config == null) {
            throw new InvalidConfigurationException("No mediation configuration for [" + name + "]");
        }
        return config;
    }
}
