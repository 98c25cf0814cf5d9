/*
 * Null-and-empty checks used before showing text or reading containers. A value counts as empty
 * when it is null, or when its text form is "null", "[]", "{}" or a full-width bracket pair.
 */
package com.quavitec.bzframeworkpublic;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class EmptyUtils {

    private static boolean isEmptyValue(Object value) {
        if (value == null || value.equals("null") || value.equals(null)) {
            return true;
        }
        String strValue = "" + value;
        if (strValue.equals("[]") || strValue.equals("{}") || strValue.equals("［］")) {
            return true;
        }
        return false;
    }

    /**
     * True when the array itself is null, or when any element is empty or blank after trimming;
     * zero arguments give false. Example: ("a", " ") is true, and an empty list is true through
     * its "[]" text.
     */
    public static boolean hasEmptyValue(Object... objects){
        if (objects == null) return true;
        boolean result = false;
        for (Object object : objects) {
            result = isEmptyValue(object);
            if (!result) {
                String value = "" + object;
                result = TextUtils.isEmpty(value.trim());
            }
            if (result) {
                return true;
            }
        }
        return result;
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Anything that is not a Collection, null included, counts as empty.
     */
    public static boolean isEmptyCollection(Object object){
        return !(object instanceof Collection) || ((Collection) object).isEmpty();
    }

    public static boolean isEmptyMap(Object object){
        return !(object instanceof Map) || ((Map) object).isEmpty();
    }

    public static boolean isEmptyJson(JSONObject jsonObject) {
        return jsonObject == null || jsonObject.length() == 0;
    }

}
