/*
 * Gives the reflective method invoker of ReflectUtils a name in this utils package; MethodBuilder
 * adds nothing to it but a constructor that passes its arguments on.
 */
package com.belbelix.sdk.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.ReflectUtils;

/**
 * Reflective calls, as ReflectionMethodBuilderFactory makes them.
 */
public final class Reflection {

    private Reflection() {
    }

    public static class MethodBuilder extends ReflectUtils.MethodInvoker {

        public MethodBuilder(@Nullable Object associatedClass, @NonNull String name) {
            super(associatedClass, name);
        }
    }
}
