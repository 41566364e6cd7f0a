package com.belbelix.sdk.mraid.reflection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Utility class to simplify reflective method invocation.
 */
public class ReflectiveInvoker
{

    /**
     * Shared instance backing the static forMethod.
     */
    @NonNull
    private static ReflectiveInvoker instance = new ReflectiveInvoker();

    /**
     * Create a new {@link InvocationChain.InvocationStep} to perform.
     *
     * @param target     target object on which the method will be invoked
     * @param methodName the name of the method
     */
    @NonNull
    public static InvocationChain.InvocationStep forMethod(@Nullable Object target,
            @NonNull String methodName)
    {
        return instance.createInvoker(target, methodName);
    }

    /**
     * Create a new {@link InvocationChain.InvocationStep} to perform.
     *
     * @param target     target object on which the method will be invoked
     * @param methodName the name of the method
     */
    @NonNull
    public InvocationChain.InvocationStep createInvoker(@Nullable Object target,
            @NonNull String methodName)
    {
        // Each call returns a new step, so parameters added to one step never leak into another.
        return new InvocationChain.InvocationStep(target, methodName);
    }

}
