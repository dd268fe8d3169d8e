package com.cyvazo.sdk.smartlook.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads values that the platform does not expose: the result of a static method of a class
 * looked up by name, and a field of an object, private ones included.
 */
public final class ReflectionHelper {

    private ReflectionHelper() {
    }

    /**
     * Calls the static no-argument method methodName of className and casts its result to type.
     */
    @Nullable
    public static <T> T getStaticValue(@NotNull String className, @NotNull String methodName, @NotNull Class<T> type) throws Exception {
        // getDeclaredMethod finds only methods declared by that class itself, not inherited ones.
        // A non-static method fails, as no receiver is passed.
        Method method = Class.forName(className).getDeclaredMethod(methodName);
        method.setAccessible(true);
        // A result of another type throws ClassCastException. A null result is returned as null.
        return type.cast(method.invoke(null));
    }

    /**
     * Reads the field fieldName declared by the object's class or one of its superclasses.
     */
    @Nullable
    public static Object getFieldValue(@NotNull String fieldName, @NotNull Object target) throws Exception {
        Class<?> type = target.getClass();
        // The nearest class that declares the name wins, so a subclass field hides a superclass
        // one. Interfaces are not searched.
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
        // Reached only after Object has been checked.
        throw new NoSuchFieldException(fieldName);
    }
}
