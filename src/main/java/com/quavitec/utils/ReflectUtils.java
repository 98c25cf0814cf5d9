/*
 * Reads or writes a named field by reflection, making it accessible first so that private fields
 * work. getDeclaredField looks only at the given class, not its superclasses. Any failure is
 * printed and swallowed, such as a missing name, a wrong type or a null object for an instance
 * field, and the getters then return 0.
 */
package com.quavitec.utils;

import java.lang.reflect.Field;

public final class ReflectUtils {

    public static int getIntField(final Object object, final Class<?> clazz, final String field) {
        int intVar = 0;
        try {
            Field field1 = clazz.getDeclaredField(field);
            field1.setAccessible(true);
            // getInt also reads byte, short and char fields by widening. A long or float field
            // throws, and 0 is returned.
            intVar = field1.getInt(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intVar;
    }

    public static float getFloatField(final Object object, final Class<?> clazz, final String field) {
        float floatVar = 0;
        try {
            Field field1 = clazz.getDeclaredField(field);
            field1.setAccessible(true);
            floatVar = field1.getFloat(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return floatVar;
    }

    public static void setField(final Object object, final Class<?> clazz, final String field, final Object value) {
        try {
            Field field1 = clazz.getDeclaredField(field);
            field1.setAccessible(true);
            field1.set(object, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
