/*
 * Converts loosely typed values into primitives or strings, giving 0, false or "" instead of
 * throwing. Each numeric converter returns a value of its own boxed type directly and otherwise
 * parses toStr(o).
 */
package com.quavitec.utils;

import com.quavitec.bzframeworkpublic.EmptyUtils;

public final class ObjectConverter {
    public static int toInt(Object o) {
        if (o instanceof Integer)
            return (Integer) o;
        String s = toStr(o);
        if (EmptyUtils.hasEmptyValue(s))
            return 0;
        try {
            // Example: "12" and 12L both give 12. 2.0 becomes "2.0", and " 7" keeps its space;
            // both fail to parse and give 0.
            return Integer.valueOf(s);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(Object o) {
        if (o instanceof Long)
            return (Long) o;
        String s = toStr(o);
        if (EmptyUtils.hasEmptyValue(s))
            return 0;
        try {
            return Long.valueOf(s);
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDouble(Object o) {
        if (o instanceof Double)
            return (Double) o;
        String s = toStr(o);
        if (EmptyUtils.hasEmptyValue(s))
            return 0;
        try {
            return Double.valueOf(s);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean toBoolean(Object o) {
        if (o instanceof Boolean)
            return (Boolean) o;
        // Boolean.valueOf is true only for "true" in any letter case, so "1", "yes" and "" all
        // give false.
        return Boolean.valueOf(toStr(o));
    }

    public static String toStr(Object o) {
        if (EmptyUtils.hasEmptyValue(o))
            return "";
        return o.toString();
    }
}
