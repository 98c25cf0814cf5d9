/*
 * Unboxes each Integer into a new int array of equal length; a null element throws
 * NullPointerException.
 */
package com.quavitec.utils;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static int[] toIntArray(Integer[] values) {
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }
}
