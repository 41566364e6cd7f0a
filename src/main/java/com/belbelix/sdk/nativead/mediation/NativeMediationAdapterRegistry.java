/*
 * Gathers native-ad mediation configs by creating one from each fixed adapter class name when the
 * class is first loaded. Any name that cannot be created is skipped, and each config that is
 * created is also added to MediationAdapterRegistry. getAvailableAdapters reports the names of the
 * gathered configs that currently say they are available. build looks a config up by adapter name,
 * requires it to be available and to name a native adapter builder class, then creates that
 * builder and delegates to it. Every such refusal surfaces as InvalidConfigurationException. All
 * members are static and the private constructor prevents instances.
 */
package com.belbelix.sdk.nativead.mediation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapterRegistry;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.nativead.NativeAdConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class NativeMediationAdapterRegistry {

  //@formatter:off
  /** Number of native ad network adapters*/
  public static final int NATIVE_ADAPTERS_NUMBER             = 9;

  /**
   * These IDs run from 1 to 9; nothing in this class maps them to entries of adapterClassNames.
   */
  public static final int ADMOB_APP_INSTALL_NATIVE_UNIQUE_ID = 1;
  public static final int ADMOB_CONTENT_NATIVE_UNIQUE_ID     = 2;
  public static final int BELBELIX_NATIVE_UNIQUE_ID         = 3;
  public static final int APPLOVIN_NATIVE_UNIQUE_ID          = 4;
  public static final int BAIDU_NATIVE_UNIQUE_ID             = 5;
  public static final int FACEBOOK_NATIVE_UNIQUE_ID          = 6;
  public static final int MOPUB_NATIVE_UNIQUE_ID             = 7;
  public static final int INLOCO_NATIVE_UNIQUE_ID            = 8;
  public static final int NATIVE_EXPRESS_NATIVE_UNIQUE_ID    = 9;


/**
 * Fully qualified names tried during static initialization; the list is unmodifiable, so the set
 * of candidate networks is fixed here.
 */
@NonNull
  private static final List<String> adapterClassNames = Collections.unmodifiableList(Arrays.asList(
          "com.belbelix.sdk.mediation.admob.AdMobMediation"         ,
          "com.belbelix.sdk.mediation.applovin.ApplovinMediation"   ,
          "com.belbelix.sdk.mediation.baidu.BaiduMediation"         ,
          "com.belbelix.sdk.mediation.admob.DoubleClickAdxMediation",
          "com.belbelix.sdk.mediation.facebook.FacebookMediation"   ,
          "com.belbelix.sdk.mediation.inlocomedia.InLocoMediaMediation",
          "com.belbelix.sdk.mediation.mopub.MopubMediation"         ,
          "com.belbelix.sdk.mediation.admob.NativeExpressMediation"
  ));
  //@formatter:on

  @NonNull
  private static final Set<MediationConfig> configs = new HashSet<MediationConfig>(8);

  static {
    // Each name is tried on its own, so one that cannot be created only drops out of configs
    // instead of aborting class initialization.
    for (final String adapterClassName : adapterClassNames) {
      MediationConfig config;
      try {
        config = MediationAdapterRegistry.create(adapterClassName, MediationConfig.class);
      } catch (Exception ignored) {
        continue;
      }

      // A created config goes into both the local set read by getAvailableAdapters and the shared
      // registry that build queries by name.
      configs.add(config);
      MediationAdapterRegistry.add(config);
    }
  }

  private NativeMediationAdapterRegistry() {
  }

  @NonNull
  public static Set<String> getAvailableAdapters() {
    final Set<String> availableAdapters = new HashSet<String>(configs.size());

    for (final MediationConfig config : configs) {
      // available() is asked on every call rather than cached, so the returned names follow each
      // config's current answer.
      if (config != null && config.available()) {
        availableAdapters.add(config.name());
      }
    }

    // Callers get a read-only snapshot; later changes in availability do not update a set already
    // returned.
    return Collections.unmodifiableSet(availableAdapters);
  }

  @NonNull
  @UiThread
  public static NativeMediationAdapter build(
      @NonNull String adapterName,
      @NonNull Context context,
      @NonNull AdRequestData adRequestData,
      boolean adShouldMute,
      @NonNull NativeMediationListener listener,
      @NonNull MediationLogger logger,
      @Nullable NativeAdConfig config)
      throws InvalidConfigurationException {
    final MediationConfig mediationConfig = MediationAdapterRegistry.get(adapterName);
    final String builderClassName = mediationConfig.getNativeAdapterBuilder();

    // An unavailable network and one without a native builder class produce the same message, so
    // the message alone does not say which check failed.
    if (!mediationConfig.available() || TextUtils.isEmpty(builderClassName)) {
      throw new InvalidConfigurationException("[NativeAd] not supported on [" + adapterName + "]");
    }

    NativeMediationAdapterBuilder adapterBuilder;
    try {
      adapterBuilder =
          MediationAdapterRegistry.create(builderClassName, NativeMediationAdapterBuilder.class);
    } catch (Exception ex) {
      // Any exception from creating the builder is rethrown as the unsupported-configuration error
      // without the original exception attached.
      throw new InvalidConfigurationException("[NativeAd] not supported on [" + adapterName + "]");
    }

    // The adapter name and the looked-up config are passed along with the caller's arguments, so
    // the builder does not need to repeat the registry lookup.
    return adapterBuilder.build(context, adapterName, mediationConfig, adRequestData,
        adShouldMute, listener, logger, config);
  }
}
