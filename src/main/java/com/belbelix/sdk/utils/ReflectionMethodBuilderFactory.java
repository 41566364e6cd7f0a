/*
 * Hands out Reflection.MethodBuilder objects through a replaceable singleton. The static create
 * forwards to whichever instance is current, so setInstance can swap in a subclass that overrides
 * internalCreate, and every later create call goes through it.
 */
package com.belbelix.sdk.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

public class ReflectionMethodBuilderFactory {

  /**
   * Starts as a plain factory; setInstance replaces it for all callers at once.
   */
  @NonNull
  protected static ReflectionMethodBuilderFactory instance = new ReflectionMethodBuilderFactory();

  @VisibleForTesting
  public static void setInstance(@NonNull ReflectionMethodBuilderFactory instance) {
    ReflectionMethodBuilderFactory.instance = instance;
  }

  @NonNull
  public static Reflection.MethodBuilder create(@Nullable Object associatedClass,
                                                @NonNull String name) {
    return instance.internalCreate(associatedClass, name);
  }

  @NonNull
  public Reflection.MethodBuilder internalCreate(@Nullable Object associatedClass,
                                                 @NonNull String name) {
    return new Reflection.MethodBuilder(associatedClass, name);
  }
}
