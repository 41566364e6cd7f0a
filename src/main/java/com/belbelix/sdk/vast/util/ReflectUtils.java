package com.belbelix.sdk.vast.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers used to reach classes and members that may not be present at compile time.
 */
public class ReflectUtils {

    /**
     * Calls newInstance with parameters on declared constructor of class, specified by name
     *
     * @param className  name of class that we wants to instantiate
     * @param paramTypes parameters types of constructor
     * @param args       parameters values
     */
    @NonNull
    public static <T> T newInstance(@NonNull String className,
                                    @NonNull Class[] paramTypes,
                                    @NonNull Object[] args) throws
            ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException, InstantiationException {
        final Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(paramTypes);
        // Declared constructors may be non-public, so access checks are turned off before
        // instantiation.
        constructor.setAccessible(true);
        return (T) constructor.newInstance(args);
    }

    /**
     * @param className the class name
     * @return true if specified class exists in the runtime
     */
    public static boolean classExists(@NonNull final String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Calls newInstance on declared constructor with zero arguments of class, specified by name
     *
     * @param className name of class that we wants to instantiate
     */
    @NonNull
    public static <T> T newInstanceNoArgs(@NonNull String className) throws
            ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException,
            InstantiationException, NullPointerException {
        // A null parameter array selects the zero-argument constructor.
        final Constructor<?> constructor =
                Class.forName(className).getDeclaredConstructor((Class[]) null);
        constructor.setAccessible(true);
        return (T) constructor.newInstance();
    }

    /**
     * Searches clazz and then each superclass in turn, so an inherited declared method is found
     * too. A null clazz, or a method found nowhere up the chain, ends in NoSuchMethodException.
     */
    @NonNull
    private static Method findDeclaredMethod(@Nullable Class<?> clazz, @NonNull String methodName, @Nullable Class<?>... paramTypes)
            throws NoSuchMethodException {
        Class<?> searchClass = clazz;
        while (searchClass != null) {
            try {
                return searchClass.getDeclaredMethod(methodName, paramTypes);
            } catch (NoSuchMethodException e) {
                searchClass = searchClass.getSuperclass();
            }
        }
        throw new NoSuchMethodException();
    }

    /**
     * Builder for one reflective call: parameters are added in order, each type paired with its
     * value, and both lists stay the same length.
     */
    public static class MethodInvoker {

        @Nullable
        private final Object target;
        @NonNull
        private final String methodName;
        @Nullable
        private Class<?> targetClass;
        @NonNull
        private final List<Class<?>> paramTypes;
        @NonNull
        private final List<Object> paramValues;
        // findDeclaredMethod finds non-public methods too, so each one is made accessible first.
        private boolean accessible = true;
        private boolean useNullTarget;

        public MethodInvoker(@Nullable Object target, @NonNull String methodName) {
            this.target = target;
            this.methodName = methodName;
            this.paramTypes = new ArrayList<Class<?>>();
            this.paramValues = new ArrayList<Object>();
            // By default the method is looked up on the runtime class of the target.
            this.targetClass = target != null ? target.getClass() : null;
        }

        @NonNull
        public MethodInvoker setTargetClass(@Nullable Class<?> targetClass) {
            // Choosing a target class also switches to a null receiver, so from then on only
            // static methods can be invoked.
            this.useNullTarget = true;
            this.targetClass = targetClass;
            return this;
        }

        @NonNull
        public <T> MethodInvoker addParameter(@NonNull Class<?> type, @Nullable T value) {
            this.paramTypes.add(type);
            this.paramValues.add(value);
            return this;
        }

        @NonNull
        public Object invoke() throws Exception {
            final Method method = findDeclaredMethod(targetClass, methodName, paramTypes.toArray((new Class[paramTypes.size()])));
            if (accessible) {
                method.setAccessible(true);
            }
            return method.invoke(useNullTarget ? null : target, paramValues.toArray());
        }
    }

}
