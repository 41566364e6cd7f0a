/*
 * Gives static access to building ReflectUtils.MethodInvoker objects: createMethodInvoker forwards
 * to newMethodInvoker on one shared instance, which constructs a fresh invoker for the given
 * target and method name.
 */
package com.belbelix.sdk.vast.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Reflector {

    @NonNull
    private static Reflector instance = new Reflector();

    @NonNull
    public static ReflectUtils.MethodInvoker createMethodInvoker(@Nullable Object target, @NonNull String methodName) {
        return instance.newMethodInvoker(target, methodName);
    }

    @NonNull
    public ReflectUtils.MethodInvoker newMethodInvoker(@Nullable Object target, @NonNull String methodName) {
        return new ReflectUtils.MethodInvoker(target, methodName);
    }
}
