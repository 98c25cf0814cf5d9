/*
 * Converts JSON text into plain Java collections with Gson. A parse error or the wrong top-level
 * type gives an empty JsonObject or JsonArray, so toMap and toList return empty results instead of
 * throwing. convertObject and convertArray call each other, turning nested objects into HashMaps
 * and nested arrays into ArrayLists. Every primitive becomes its string form and JSON null becomes
 * an empty string, so numbers and booleans lose their type.
 */
package com.quavitec.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JsonUtils {

    private static JsonObject parseObject(String json) {
        JsonObject jsonObject;
        try {
            // getAsJsonObject throws when the top level is an array or a primitive. The broad
            // catch turns that into an empty object.
            jsonObject = new JsonParser().parse(json).getAsJsonObject();
        } catch (Exception e) {
            jsonObject = new JsonObject();
        }
        return jsonObject;
    }

    private static JsonArray parseArray(String json) {
        JsonArray jsonArray;
        try {
            jsonArray = new JsonParser().parse(json).getAsJsonArray();
        } catch (Exception e) {
            jsonArray = new JsonArray();
        }
        return jsonArray;
    }

    public static Map<String, Object> toMap(String json) {
        return convertObject(parseObject(json));
    }

    public static List<?> toList(String json) {
        return convertArray(parseArray(json));
    }

    /**
     * 递归解析
     *
     * @param jsonObject some jsonObject
     * @return map
     */
    private static Map<String, Object> convertObject(JsonObject jsonObject) {
        // A HashMap does not keep key order, unlike the LinkedHashMap that JsonMapUtils.toMap
        // fills.
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> stringJsonElementEntry : jsonObject.entrySet()) {
            String key = stringJsonElementEntry.getKey();
            JsonElement element = stringJsonElementEntry.getValue();
            if (element.isJsonArray()) {
                map.put(key, convertArray((JsonArray) element));
            } else if (element.isJsonObject()) {
                map.put(key, convertObject((JsonObject) element));
            } else if (element.isJsonPrimitive()) {
                // Example: {"n": 5, "ok": true, "x": null} gives n as "5", ok as "true" and x as
                // "".
                map.put(key, element.getAsString());
            } else if (element.isJsonNull()) {
                map.put(key, "");
            } else {
                map.put(key, element);
            }
        }
        return map;
    }

    /**
     * 递归解析
     *
     * @param jsonArray some jsonArray
     * @return list
     */
    private static List<Object> convertArray(JsonArray jsonArray) {
        List<Object> list = new ArrayList<>();
        Object item;
        int len = jsonArray.size();
        for (int i = 0; i < len; i++) {
            item = jsonArray.get(i);
            JsonElement iterator = (JsonElement)item;
            if (iterator.isJsonArray()) {
                list.add(convertArray((JsonArray) iterator));
            } else if (iterator.isJsonObject()) {
                list.add(convertObject((JsonObject) iterator));
            } else if (iterator.isJsonPrimitive()) {
                list.add(iterator.getAsString());
            } else if (iterator.isJsonNull()) {
                list.add("");
            } else {
                list.add(iterator);
            }
        }
        return list;
    }
}
