/*
 * A string-keyed parameter map for HttpClient requests. The reserved key BZ_PARAMS_HEADER holds a
 * map of extra HTTP headers. It is left out of the string map used for query strings and is read
 * back by getHeaderParams.
 */
package com.quavitec.http;

import com.quavitec.utils.NonNullIdentityMap;
import com.quavitec.utils.ObjectConverter;

import java.util.HashMap;
import java.util.Map;

public class RequestParams extends NonNullIdentityMap<String, Object> {
    private boolean encoded = false;

    public RequestParams() {

    }
    public RequestParams(String[] keys, String[] values) {
        if (keys != null && values != null) {
            // values is indexed by the positions in keys, so it must be at least as long as keys.
            for (int i = 0; i < keys.length; i++) {
                put(keys[i], values[i]);
            }
        }
    }
    Map<String, String> toEncodedMap() {
        final Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry : this.entrySet()) {
            if (!entry.getKey().equals("BZ_PARAMS_HEADER")) {
                result.put(entry.getKey(), ObjectConverter.toStr(entry.getValue()));
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    Map<String, String> getHeaderParams() {
        // Unchecked cast: a non-Map value under the header key throws ClassCastException here.
        return (Map<String, String>) get("BZ_PARAMS_HEADER");
    }
}
