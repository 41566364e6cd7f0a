/*
 * When the class loads, it tries to create each known MediationConfig class by name, then keeps
 * and registers every one that succeeds. getAvailableNames reports the names of the kept configs
 * that currently say they are available. createBannerAdapter looks up a network's config in the
 * shared MediationAdapterRegistry, creates that config's banner builder by class name, and has the
 * builder make the adapter. Registration runs in the static initializer, so it finishes before
 * either method can run.
 */
package com.belbelix.sdk.banner.mediation;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.ViewGroup;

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

/**
 * Factory class for creating the available Banner mediation adapters.
 */
public final class BannerMediationFactory {

    /**
     * List with the available mediation adapter's class names
     */
    @NonNull
    private static final List<String> adapterClassNames = Collections.unmodifiableList(Arrays.asList(
            "com.belbelix.sdk.mediation.admob.AdMobMediation",
            "com.belbelix.sdk.mediation.admob.DoubleClickAdxMediation",
            "com.belbelix.sdk.mediation.baidu.BaiduMediation",
            "com.belbelix.sdk.mediation.facebook.FacebookMediation",
            "com.belbelix.sdk.mediation.inlocomedia.InLocoMediaMediation",
            "com.belbelix.sdk.mediation.mopub.MopubMediation"
    ));

    /**
     * Set with available {@link MediationConfig} from the mediation adapters
     */
    @NonNull
    private static final Set<MediationConfig> configs = new HashSet<>(adapterClassNames.size());

    static {
        // Each class name is tried on its own. Any exception from create skips only that entry,
        // which the existing note treats as the network being absent.
        for (final String adapterClassName : adapterClassNames) {
            final MediationConfig mediationConfig;
            try {
                mediationConfig = MediationAdapterRegistry.create(
                        adapterClassName, MediationConfig.class);
            } catch (Exception e) {
                continue; /* mediation is not available */
            }

            // The config is kept locally for getAvailableNames and also registered so that
            // createBannerAdapter can find it by network name.
            configs.add(mediationConfig);
            MediationAdapterRegistry.add(mediationConfig);
        }
    }


    @NonNull
    public static Set<String> getAvailableNames() {
        final Set<String> result = new HashSet<>(configs.size());
        for (MediationConfig config : configs) {
            // available() is asked again on every call, so two calls can return different sets.
            // Null entries are skipped.
            if (config != null && config.available()) {
                result.add(config.name());
            }
        }
        // Returns a new read-only snapshot, which is empty when no config was loaded or none is
        // available.
        return Collections.unmodifiableSet(result);
    }


    /**
     * Creates an instance of the correct {@link BannerMediationAdapter}
     *
     * @return BannerMediationAdapter
     * @throws InvalidConfigurationException if no mediation adapter is available on the network
     */
    @NonNull
    @UiThread
    public static BannerMediationAdapter createBannerAdapter(
            @NonNull final String network,
            @NonNull final Activity activity,
            @NonNull final ViewGroup container,
            @NonNull final AdRequestData requestData,
            @NonNull final BannerMediationListener listener,
            @NonNull final MediationLogger logger) throws InvalidConfigurationException {
        // The network is looked up in the shared registry, which the static block fills with the
        // configs it could create.
        final MediationConfig config = MediationAdapterRegistry.get(network);
        final String adapterBuilderClassName = config.getBannerAdapterBuilder();

        // An unavailable network and a network without a banner builder class name raise the same
        // exception.
        if (!config.available() || TextUtils.isEmpty(adapterBuilderClassName)) {
            throw new InvalidConfigurationException("[BannerAd] not supported on [" + network + "]");
        }

        final BannerMediationAdapterBuilder builder;
        try {
            // The builder is created by reflection on every call. Any exception is turned into
            // InvalidConfigurationException, so callers deal with one exception type.
            builder = MediationAdapterRegistry.create(
                    adapterBuilderClassName, BannerMediationAdapterBuilder.class);
        } catch (Exception e) {
            throw new InvalidConfigurationException("[BannerAd] not supported on [" + network + "]");
        }

        return builder.build(activity, container, config, requestData, listener, logger);
    }


}
