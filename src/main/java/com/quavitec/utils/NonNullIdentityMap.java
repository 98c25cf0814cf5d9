/*
 * An IdentityHashMap, so keys match by reference (==), not by equals. Its put drops any entry
 * whose key or value EmptyUtils.hasEmptyValue reports, returning null and storing nothing, unless
 * setEnabled(true) lets every entry through.
 */
package com.quavitec.utils;

import com.quavitec.bzframeworkpublic.EmptyUtils;

import java.util.IdentityHashMap;

public class NonNullIdentityMap<K, V> extends IdentityHashMap<K, V> {

    private boolean enabled;

    public NonNullIdentityMap() {
        this.enabled = false;
    }

    @Override
    public V put(K key, V value) {
        if (enabled)
            return super.put(key, value);
        else if (EmptyUtils.hasEmptyValue(key) || EmptyUtils.hasEmptyValue(value))
            return null;
        return super.put(key, value);
    }

    public NonNullIdentityMap<K, V> setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
