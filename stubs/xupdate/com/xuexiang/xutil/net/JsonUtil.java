// A working replacement of the XUtil members this project calls (com.xuexiang.xutil), written from its calls; not the vendor's code.
package com.xuexiang.xutil.net;

import com.google.gson.Gson;

/** Gson both ways; fromJson gives null for text that does not parse. */
public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
