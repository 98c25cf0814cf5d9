/*
 * Holds one class reference in a public static field, set through setCachedClass.
 */
package com.quavitec.bzframeworkui;

public class ClassHolder {
    public static Class cachedClass;

    public static void setCachedClass(Class cls) {
        ClassHolder.cachedClass = cls;
    }
}
