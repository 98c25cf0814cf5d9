/*
 * Turns an object into a flat Map through org.json. toJsonObject parses the object's toString().
 * Empty input or a parse error gives an empty JSONObject instead of throwing. toMap copies only
 * the top-level keys into a LinkedHashMap, so nested values stay JSONObject or JSONArray
 * instances.
 */
package com.quavitec.utils;

import com.quavitec.bzframeworkpublic.EmptyUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapUtils {

    public static Map<String, Object> toMap(final Object o) {
        // A Map argument is returned as the same instance with an unchecked cast, so later puts
        // change the caller's map.
        if (o instanceof Map) return (Map<String, Object>) o;
        Map<String, Object> map = new LinkedHashMap<>();
        JSONObject json = toJsonObject(o);
        if (EmptyUtils.isEmptyJson(json)) return map;

        try {
            for (Iterator iterator = json.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                map.put(key, json.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static JSONObject toJsonObject(final Object o) {
        JSONObject json;
        if (EmptyUtils.hasEmptyValue(o)) return new JSONObject();
        String s = o.toString();
        try {
            if (s.charAt(0) == 65279)
                s = s.substring(1);
            json = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
        }
        return json;
    }

}
