/*
 * Discovers which optional third-party video mediation integrations can be created, and builds
 * adapters for them by name. The static initializer tries to instantiate each listed
 * MediationConfig class through MediationAdapterRegistry, then keeps and registers every one that
 * succeeds. getAvailableNames reports the kept configs that declare themselves available.
 * createAdapter looks up a config by name, reflectively creates the VideoMediationAdapterBuilder
 * it names, and lets that builder construct the adapter.
 */
package com.belbelix.sdk.video.mediation;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapterRegistry;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class VideoMediationAdapterFactory {

    /**
     * These are fully qualified class names. Any entry whose creation throws is skipped, so the
     * factory still works when only some of these integrations can be created.
     */
    @NonNull
    private static final List<String> adapterClassNames = Collections.unmodifiableList(Arrays.asList(
            "com.belbelix.sdk.mediation.adcolony.AdColonyMediation",
            "com.belbelix.sdk.mediation.baidu.BaiduMediation",
            "com.belbelix.sdk.mediation.nativex.NativeXMediation",
            "com.belbelix.sdk.mediation.unityads.UnityAdsMediation",
            "com.belbelix.sdk.mediation.vungle.VungleMediation"
    ));

    /**
     * Filled once by the static initializer and only read afterwards.
     */
    @NonNull
    private static final Set<MediationConfig> configs = new HashSet<>(adapterClassNames.size());

    static {
        for (String adapterClassName : adapterClassNames) {
            MediationConfig config;
            try {
                // Registering each created config with MediationAdapterRegistry is what lets
                // createAdapter find it later by name.
                config = MediationAdapterRegistry.create(adapterClassName, MediationConfig.class);
            } catch (Exception ignored) {
                continue;
            }
            configs.add(config);
            MediationAdapterRegistry.add(config);
        }
    }

    /**
     * @return a set with the names of the available third party video adapters.
     * Those names can be used to retrieve the appropriate adapter.
     */
    @NonNull
    public static Set<String> getAvailableNames() {
        final Set<String> names = new HashSet<>(configs.size());
        for (final MediationConfig config : configs) {
            // Creation can succeed while the integration still reports itself unavailable; such
            // configs are left out of the names.
            if (config != null && config.available()) {
                names.add(config.name());
            }
        }
        // Each call returns a new read-only snapshot, which is empty if no config is available.
        return Collections.unmodifiableSet(names);
    }

    /**
     * @param adapterName the name of the third party video adapter
     * @return The requested video adapter
     * @throws InvalidConfigurationException If not available or any problem creating the adapter, an InvalidConfigurationException is thrown
     */
    @NonNull
    @UiThread
    public static VideoMediationAdapter createAdapter(@NonNull final String adapterName,
                                                      @NonNull final Activity activity,
                                                      @NonNull final AdRequestData adRequestData,
                                                      final boolean closeButtonEnabled,
                                                      @NonNull final VideoMediationListener listener,
                                                      @NonNull final MediationLogger logger)
            throws InvalidConfigurationException {

        // The name must match a config known to MediationAdapterRegistry, such as those the static
        // initializer added.
        final MediationConfig config = MediationAdapterRegistry.get(adapterName);

        final String videoAdapterBuilderClassName = config.getVideoAdapterBuilder();

        // An unavailable config and a config with no video builder class are rejected with the
        // same message as a failed builder creation.
        if (!config.available() || TextUtils.isEmpty(videoAdapterBuilderClassName)) {
            throw new InvalidConfigurationException("[VideoAd] not supported on [" + adapterName + "]");
        }

        final VideoMediationAdapterBuilder videoMediationAdapterBuilder;

        try {
            videoMediationAdapterBuilder = MediationAdapterRegistry.create(videoAdapterBuilderClassName, VideoMediationAdapterBuilder.class);
        } catch (Exception e) {
            // The caught cause is dropped; callers see only the adapter name.
            throw new InvalidConfigurationException("[VideoAd] not supported on [" + adapterName + "]");
        }

        // The actual construction is left entirely to the builder. It receives the caller's
        // arguments plus the resolved config.
        return videoMediationAdapterBuilder.build(activity, config, adRequestData, closeButtonEnabled, listener, logger);
    }
}
