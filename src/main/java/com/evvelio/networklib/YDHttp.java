/*
 * Holds one process-wide HTTP state: base URL, common headers, an ordered interceptor list, a
 * lazily built OkHttpClient and in-flight calls keyed by tag. YDHttpSDK sets this state up.
 * Changing the interceptors drops the cached client, so the next getClient rebuilds it. In debug
 * mode a final interceptor logs each exchange to the logger, or to Logcat when none is set.
 */
package com.evvelio.networklib;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.evvelio.networklib.logs.IOutLogger;
import com.evvelio.networklib.model.HttpHeaders;
import com.evvelio.networklib.request.DownloadRequest;
import com.evvelio.networklib.request.GetRequest;
import com.evvelio.networklib.request.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * The HTTP client: base URL, common headers, interceptors and the request builders.
 */
public class YDHttp {
    private static final YDHttp INSTANCE = new YDHttp();

    private final List<Interceptor> interceptors = new ArrayList<>();
    private final LinkedHashMap<String, String> commonHeaders = new LinkedHashMap<>();
    /**
     * Synchronized because calls may be added and cancelled from different threads.
     */
    final Map<Object, Call> requests = Collections.synchronizedMap(new HashMap<>());
    String baseUrl = "";
    boolean debug;
    private Handler mainHandler;
    private IOutLogger logger;
    private OkHttpClient client;

    public static YDHttp getInstance() {
        return INSTANCE;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url, "POST");
    }

    public static PostRequest patch(String url) {
        return new PostRequest(url, "PATCH");
    }

    public static DownloadRequest downLoad(String url) {
        return new DownloadRequest(url);
    }

    public YDHttp addCommonHeaders(HttpHeaders headers) {
        commonHeaders.putAll(headers.headersMap);
        return this;
    }

    public YDHttp setLogger(IOutLogger logger) {
        this.logger = logger;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Map<String, String> getCommonHeaders() {
        return commonHeaders;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Clears every setting as well as the tracked calls, so settings made before init are lost.
     */
    synchronized void init(Application app) {
        mainHandler = new Handler(app.getMainLooper());
        interceptors.clear();
        commonHeaders.clear();
        requests.clear();
        debug = false;
        logger = null;
        client = null;
    }

    synchronized void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        // Drops the cached client so the next getClient includes this interceptor.
        client = null;
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            for (Interceptor interceptor : interceptors) builder.addInterceptor(interceptor);
            // The logger is added last, so it sees each request after the earlier interceptors
            // have changed it.
            client = builder.addInterceptor(this::logged).build();
        }
        return client;
    }

    private Response logged(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (!debug) return chain.proceed(request);
        Buffer sent = new Buffer();
        // The body is copied into a buffer for logging; the request itself is sent unchanged.
        if (request.body() != null) request.body().writeTo(sent);
        log(Log.DEBUG, "--> " + request.method() + " " + request.url(), request.headers() + sent.readUtf8());
        Response response = chain.proceed(request);
        MediaType type = response.body() == null ? null : response.body().contentType();
        // For example, application/json has subtype "json" and is logged in full. peekBody leaves
        // the real body unread for the caller, and other types log only the content type, or
        // "null".
        boolean json = type != null && type.subtype().contains("json");
        log(Log.DEBUG, "<-- " + response.code() + " " + response.message() + " " + request.url(),
                json ? response.peekBody(Long.MAX_VALUE).string() : String.valueOf(type));
        return response;
    }

    public void log(int level, String key, String value) {
        if (logger != null) logger.log(level, key, value);
        else Log.println(level, "YDHttp", key + " " + value);
    }
}
