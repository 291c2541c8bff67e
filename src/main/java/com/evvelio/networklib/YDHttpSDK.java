/*
 * Static entry points that configure the YDHttp singleton and track calls by tag. init wipes all
 * settings, so it goes first. Interceptors run in the order they are added. Adding a call under a
 * tag already in use replaces it without cancelling it.
 */
package com.evvelio.networklib;

import android.app.Application;

import okhttp3.Call;
import okhttp3.Interceptor;

/**
 * Sets up YDHttp: init starts afresh for the application, interceptors run in the order added.
 */
public final class YDHttpSDK {
    private YDHttpSDK() {
    }

    public static void init(Application app) {
        YDHttp.getInstance().init(app);
    }

    public static void debug() {
        YDHttp.getInstance().debug = true;
    }

    public static void setBaseUrl(String baseUrl) {
        YDHttp.getInstance().baseUrl = baseUrl;
    }

    public static void addInterceptor(Interceptor interceptor) {
        YDHttp.getInstance().addInterceptor(interceptor);
    }

    public static Call addRequest(Object tag, Call call) {
        YDHttp.getInstance().requests.put(tag, call);
        return call;
    }

    public static void cancelRequest(Object tag) {
        Call call = YDHttp.getInstance().requests.remove(tag);
        // An unknown tag changes nothing.
        if (call != null) call.cancel();
    }
}
