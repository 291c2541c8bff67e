/*
 * Lets a subclass judge each reply after the call returns and optionally swap it. Only bodies
 * whose media subtype contains "json" are checked, for example application/json or
 * application/vnd.api+json. The reply is returned unchanged unless isResponseExpired marks it
 * expired and responseExpired returns a non-null replacement.
 */
package com.evvelio.networklib.interceptor;

import com.evvelio.networklib.model.ExpiredInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Shows every JSON reply to isResponseExpired; when it marks the reply expired, responseExpired may replace the
 * reply (null keeps it).
 */
public abstract class BaseExpiredInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        MediaType type = response.body() == null ? null : response.body().contentType();
        if (type == null || !type.subtype().contains("json")) return response;
        // peekBody buffers a copy of the whole body without consuming it, so the original reply
        // stays readable downstream. isResponseExpired must not return null.
        ExpiredInfo info = isResponseExpired(response, response.peekBody(Long.MAX_VALUE).string());
        Response replaced = info.isExpired() ? responseExpired(response, chain, info) : null;
        return replaced != null ? replaced : response;
    }

    public abstract ExpiredInfo isResponseExpired(Response response, String bodyString);

    public abstract Response responseExpired(Response response, Chain chain, ExpiredInfo expiredInfo);
}
