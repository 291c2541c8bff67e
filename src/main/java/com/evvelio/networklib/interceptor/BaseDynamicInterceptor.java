/*
 * Rewrites each outgoing request's query string through a subclass hook. The current query
 * parameters are gathered into a name-sorted map and passed to updateDynamicParams. The map it
 * returns becomes the whole new query before the request continues down the chain.
 */
package com.evvelio.networklib.interceptor;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Hands a request's query parameters to updateDynamicParams and sends the request with the map it returns.
 */
public abstract class BaseDynamicInterceptor<R extends BaseDynamicInterceptor<R>> implements Interceptor {
    private boolean accessToken;
    private boolean timeStamp;

    public boolean isAccessToken() {
        return accessToken;
    }

    public boolean isTimeStamp() {
        return timeStamp;
    }

    public abstract TreeMap<String, Object> updateDynamicParams(TreeMap<String, Object> dynamicMap);

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl url = chain.request().url();
        TreeMap<String, Object> params = new TreeMap<>();
        // Names come from a set and queryParameter returns the first value, so a name repeated in
        // the URL keeps only its first value.
        for (String name : url.queryParameterNames()) params.put(name, url.queryParameter(name));
        // The query is cleared first, so a parameter the hook drops from the map does not reach
        // the server.
        HttpUrl.Builder builder = url.newBuilder().query(null);
        for (Map.Entry<String, Object> e : updateDynamicParams(params).entrySet()) {
            // Values go through String.valueOf, and order follows the returned map; with a
            // TreeMap, ?b=2&a=1 goes out as ?a=1&b=2.
            builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        return chain.proceed(chain.request().newBuilder().url(builder.build()).build());
    }
}
