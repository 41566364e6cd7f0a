package com.belbelix.sdk.mraid.reflection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers behind ReflectiveInvoker.
 */
public class InvocationChain
{

    /**
     * Finds a method by iterating through superclasses of a given class.
     *
     * @param type           {@link Class} on which the method will be searched
     * @param methodName     name of the method
     * @param parameterTypes parameter types for the method
     * @return {@link Method} if the method with provided signature is declared
     */
    @NonNull
    private static Method findMethod(@Nullable Class<?> type,
            @NonNull String methodName,
            @Nullable Class<?>... parameterTypes) throws NoSuchMethodException
    {
        // Walks up from type, so methods of any visibility declared in superclasses are found; the
        // most derived declaration wins. A null type, as with a null target and no target class,
        // ends in NoSuchMethodException.
        while (type != null)
        {
            try
            {
                // Parameter types must match the declaration exactly; int.class and Integer.class
                // are not interchangeable here.
                return type.getDeclaredMethod(methodName, parameterTypes);
            }
            catch (NoSuchMethodException e)
            {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchMethodException();
    }


    /**
     * One reflective call built step by step; withParam appends to both lists together, so
     * types and arguments stay aligned.
     */
    public static class InvocationStep
    {
        @Nullable
        private final Object target;

        @NonNull
        private final String methodName;

        @NonNull
        private final List<Class<?>> parameterTypes;

        @NonNull
        private final List<Object> arguments;

        @Nullable
        private Class<?> targetClass;

        private boolean isStatic;
        // findMethod finds methods of any visibility, so each one is made accessible before the call.
        private boolean accessible = true;

        public InvocationStep(@Nullable Object target,
                @NonNull String methodName)
        {
            this.target = target;
            this.methodName = methodName;
            this.parameterTypes = new ArrayList<>();
            this.arguments = new ArrayList<>();
            this.targetClass = target != null ? target.getClass() : null;
        }

        /**
         * Specify method's parameters.
         *
         * @param type     {@link Class type} of the argument
         * @param argument argument object
         */
        @NonNull
        public InvocationStep withParam(@NonNull Class<?> type, @Nullable Object argument)
        {
            parameterTypes.add(type);
            arguments.add(argument);
            return this;
        }

        /**
         * Sets a custom class to search the method to invoke.
         * Also sets the method to be static - if {@link #inClass(Class)} is ever called.
         *
         * @param targetClass {@link Class} to search the method
         */
        @NonNull
        public InvocationStep inClass(@Nullable Class<?> targetClass)
        {
            // Any call makes the invocation static, even with a null class, and the target object
            // is then ignored.
            this.isStatic = true;
            this.targetClass = targetClass;
            return this;
        }

        /**
         * Actually perform the invocation.
         *
         * @return result of invocation
         * @throws Exception if an exception performing the method occurs
         */
        @NonNull
        public Object execute() throws Exception
        {
            // Convert the type's list to array
            final Class<?>[] parameters = new Class<?>[parameterTypes.size()];
            Class<?>[] paramsArray = parameterTypes.toArray(parameters);
            final Method method = findMethod(targetClass, methodName, paramsArray);
            if (accessible)
            {
                method.setAccessible(true);
            }

            // Arguments are passed in the order withParam was called.
            final Object[] args = arguments.toArray();
            if (isStatic)
            {
                // Exceptions thrown by the invoked method arrive wrapped in
                // InvocationTargetException.
                return method.invoke(null, args);
            }
            else
            {
                return method.invoke(target, args);
            }
        }
    }
}
