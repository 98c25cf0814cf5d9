/*
 * Reads and writes SharedPreferences values whose type comes from the key's first letter: b for
 * boolean, i for int, l for long, s for string. getPreferences returns the requested keys in
 * argument order, with defaults of false, 0 or "". savePreferences converts each value with
 * ObjectConverter and writes them all with one apply. Keys that start with any other letter are
 * skipped.
 */
package com.quavitec.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavitec.bzframeworkpublic.BaseApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 获取和设置SharedPreference<br>
 *
 */
public class PreferenceUtils {
    public static Map<String, Object> getPreferences(final String fileName, String... fields) {
        SharedPreferences sp = getSharedPreferences(fileName);
        Map<String, Object> map = new LinkedHashMap<>();
        for (String field : fields) {
            // The first-letter test is case-sensitive, so "bFlag" is read but "BFlag" is skipped.
            // An empty key throws StringIndexOutOfBoundsException.
            switch (field.charAt(0)) {
                case 'b':
                    map.put(field, sp.getBoolean(field, false));
                    break;
                case 'i':
                    map.put(field, sp.getInt(field, 0));
                    break;
                case 'l':
                    map.put(field, sp.getLong(field, 0));
                    break;
                case 's':
                    map.put(field, sp.getString(field, ""));
                    break;
            }
        }
        return map;
    }

    public static void savePreferences(final String fileName, String[] fields, Object[] values) {
        SharedPreferences.Editor sp = getEditor(fileName);
        // Fields and values are paired by index, so values must be at least as long as fields.
        // Example: fields {"iCount","sName"} with values {"3", 5} stores 3 and "5".
        for (int i = 0; i < fields.length; i++) {
            switch (fields[i].charAt(0)) {
                case 'b':
                    sp.putBoolean(fields[i], ObjectConverter.toBoolean(values[i]));
                    break;
                case 'i':
                    sp.putInt(fields[i], ObjectConverter.toInt(values[i]));
                    break;
                case 'l':
                    sp.putLong(fields[i], ObjectConverter.toLong(values[i]));
                    break;
                case 's':
                    sp.putString(fields[i], ObjectConverter.toStr(values[i]));
                    break;
            }
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        sp.apply();
    }

    public static SharedPreferences getSharedPreferences(final String fileName) {
        return BaseApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(final String fileName) {
        return getSharedPreferences(fileName).edit();
    }
}
