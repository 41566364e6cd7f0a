package com.belbelix.sdk.interstitial.mediation;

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

/**
 * A holder of Interstitial {@link MediationConfig}s.
 */
public final class InterstitialAdapters {

    /**
     * Fully qualified adapter class names tried at class load; each one whose class cannot be
     * created is skipped, so any subset may end up loaded.
     */
    @NonNull
    private static final List<String> adapterClassNames = Collections.unmodifiableList(
            Arrays.asList("com.belbelix.sdk.mediation.admob.AdMobMediation",
                    "com.belbelix.sdk.mediation.applovin.ApplovinMediation",
                    "com.belbelix.sdk.mediation.baidu.BaiduMediation",
                    "com.belbelix.sdk.mediation.chartboost.ChartboostMediation",
                    "com.belbelix.sdk.mediation.admob.DoubleClickAdxMediation",
                    "com.belbelix.sdk.mediation.facebook.FacebookMediation",
                    "com.belbelix.sdk.mediation.inlocomedia.InLocoMediaMediation",
                    "com.belbelix.sdk.mediation.mopub.MopubMediation",
                    "com.belbelix.sdk.mediation.nativex.NativeXMediation"));

    @NonNull
    private static final Set<MediationConfig> loadedConfigs = new HashSet<>(adapterClassNames.size());

    static {
        // Runs once per class load; an empty result leaves both sets empty rather than failing.
        for (String adapterClassName : adapterClassNames) {
            final MediationConfig mediationConfig;
            try {
                // Any exception, including a missing class, drops only this adapter and the loop
                // goes on.
                mediationConfig = MediationAdapterRegistry.create(adapterClassName, MediationConfig.class);
            } catch (Exception e) {
                continue;
            }
            loadedConfigs.add(mediationConfig);
            // Registering here lets createAdapter look the config up by name later, so adapters
            // become available only after this class has been initialised.
            MediationAdapterRegistry.add(mediationConfig);
        }
    }

    /**
     * @return the {@link MediationConfig#name()}s of all the available Interstitial {@link MediationConfig}s
     */
    @NonNull
    public static Set<String> getAvailableNames() {
        // Rebuilt on each call because available() is asked again every time and its answer may
        // change.
        final Set<String> availableNames = new HashSet<>(loadedConfigs.size());
        for (MediationConfig config : loadedConfigs) {
            if (config != null && config.available()) {
                availableNames.add(config.name());
            }
        }
        return Collections.unmodifiableSet(availableNames);
    }

    /**
     * Attempts to create and initiate a {@link InterstitialMediationAdapter} instance.
     *
     * @param adapterName      {@link MediationConfig#name()} to uniquely identify the appropriate
     *                         {@link MediationConfig} from the registered ones
     * @param activity         the publisher app's foreground/UI {@link Activity}
     * @param adRequestData    data related to the current ready-to-load ad request
     * @param adapterListener  the {@link InterstitialMediationListener} on which the adapter's events should be notified
     * @param mediationLogger  the logger to be used
     * @return a newly built {@link InterstitialMediationAdapter} instance if that could be built
     * @throws InvalidConfigurationException in case of missing/invalid integration or provider issue
     */
    @NonNull
    @UiThread
    public static InterstitialMediationAdapter createAdapter(@NonNull String adapterName,
                                                             @NonNull Activity activity,
                                                             @NonNull AdRequestData adRequestData,
                                                             @NonNull InterstitialMediationListener adapterListener,
                                                             @NonNull MediationLogger mediationLogger)
            throws InvalidConfigurationException {

        // Looks the config up by name in the shared registry filled by the static block above.
        final MediationConfig mediationConfig = MediationAdapterRegistry.get(adapterName);
        final String adapterBuilderClassName = mediationConfig.getInterstitialAdapterBuilder();
        // A config that is unavailable or names no interstitial builder is treated as unsupported
        // rather than returning a null adapter.
        if (!mediationConfig.available() || TextUtils.isEmpty(adapterBuilderClassName)) {
            throw new InvalidConfigurationException("[InterstitialAd] not supported on [" + adapterName + "]");
        }

        final InterstitialMediationAdapterBuilder adapterBuilder;
        try {
            // Any failure creating the builder is reported with the same message as an unsupported
            // network, so callers see a single failure type.
            adapterBuilder = MediationAdapterRegistry.create(adapterBuilderClassName, InterstitialMediationAdapterBuilder.class);
        } catch (Exception e) {
            throw new InvalidConfigurationException("[InterstitialAd] not supported on [" + adapterName + "]");
        }

        return adapterBuilder.build(activity, mediationConfig, adRequestData, adapterListener, mediationLogger);
    }
}
