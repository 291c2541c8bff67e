// A working replacement of the XUtil members this project calls (com.xuexiang.xutil), written from its calls; not the vendor's code.
package com.xuexiang.xutil.net;

import org.json.JSONObject;

/** Reads one field of a JSON object text, with a default when the text or the field is missing. */
public final class JSONUtils {
    private JSONUtils() {
    }

    public static String getString(String json, String key, String defaultValue) {
        try {
            return new JSONObject(json).optString(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int getInt(String json, String key, int defaultValue) {
        try {
            return new JSONObject(json).optInt(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
