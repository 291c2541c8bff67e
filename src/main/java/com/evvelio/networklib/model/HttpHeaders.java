/*
 * Holds one header pair in insertion order; a null key or value leaves the map empty.
 */
package com.evvelio.networklib.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public HttpHeaders(String key, String value) {
        if (key != null && value != null) headersMap.put(key, value);
    }
}
