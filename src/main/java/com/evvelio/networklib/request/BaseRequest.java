/*
 * Fluent setters collect the URL, headers, params and options, then an execute overload hands send
 * a start action, a reply reader and a failure handler. send builds the OkHttp call, and parse
 * checks the envelope and converts data. Every callback, onStart included, goes through deliver,
 * so the scheduler field picks the thread for all of them.
 */
package com.evvelio.networklib.request;

import com.evvelio.networklib.YDHttp;
import com.evvelio.networklib.callback.RequestCallBack;
import com.evvelio.networklib.callback.SimpleCallBack;
import com.evvelio.networklib.exception.ApiException;
import com.evvelio.networklib.model.ApiResult;
import com.evvelio.networklib.model.SchedulerType;
import com.evvelio.networklib.model.StringResponseBody;
import com.evvelio.networklib.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request. Params go into the query string; replies are the envelope {"state":{"code","msg"},"data",...}:
 * a state code in 2000000..2009999 hands data on as the callback's type, any other gives an ApiException with
 * state.msg, an HTTP error one with the reason phrase. Callbacks run on the main thread unless onMainThread(false).
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> {
    /**
     * A single Gson instance is shared by all requests; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    /**
     * Runs inside onResponse's try block, so any exception it throws is routed to the Failure
     * handler.
     */
    protected interface Reply {
        void read(Response response) throws Exception;
    }

    protected interface Failure {
        void fail(ApiException e);
    }

    private final String url;
    private final String method;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();
    /**
     * When true, the call runs on the caller's thread and send returns only after the reply has
     * been read.
     */
    private boolean sync;
    private SchedulerType scheduler = SchedulerType._main;
    /**
     * Affects only String-typed results: the raw body is returned and the envelope is not checked.
     */
    private boolean keepJson;
    private boolean useBaseUrl = true;

    protected BaseRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public R headers(String key, String value) {
        // A null value is skipped, so any earlier value for that key remains.
        if (value != null) headers.put(key, value);
        return (R) this;
    }

    public R params(String key, Object value) {
        // A repeated key replaces the value but keeps its first position in the LinkedHashMap, so
        // query order is stable.
        params.put(key, value);
        return (R) this;
    }

    public R params(Map<String, Object> map) {
        params.putAll(map);
        return (R) this;
    }

    public R syncRequest(boolean sync) {
        this.sync = sync;
        return (R) this;
    }

    public R onMainThread(boolean onMainThread) {
        scheduler = onMainThread ? SchedulerType._main : SchedulerType._io;
        return (R) this;
    }

    public R keepJson(boolean keepJson) {
        this.keepJson = keepJson;
        return (R) this;
    }

    public R isUseBaseUrl(boolean useBaseUrl) {
        this.useBaseUrl = useBaseUrl;
        return (R) this;
    }

    /**
     * Returns null for body-less methods, because OkHttp rejects a GET with a body. Subclasses
     * override this to supply one.
     */
    protected RequestBody body() {
        return null;
    }

    /**
     * Success calls onSuccess and then onCompleted. If onSuccess throws, onError runs and
     * onCompleted still follows. A failure calls onError and then onCompleted.
     */
    public <T> Call execute(SimpleCallBack<T> callBack) {
        return send(callBack::onStart, response -> {
            // Parsing runs on the network thread, or on the caller's thread when sync, before
            // anything is delivered. A parse error therefore throws out of read and takes the
            // failure path.
            Object data = parse(response.body().string(), callBack.getType());
            deliver(() -> {
                try {
                    callBack.onSuccess((T) data);
                } catch (Throwable t) {
                    callBack.onError(error(t));
                }
                callBack.onCompleted();
            });
        }, e -> {
            callBack.onError(e);
            callBack.onCompleted();
        });
    }

    /**
     * parse runs only to check the envelope unless keepJson is set; its result is discarded and
     * the callback gets the whole body text. This path has no start or completed calls.
     */
    public Call execute(RequestCallBack<StringResponseBody> callBack) {
        return send(() -> { }, response -> {
            String body = response.body().string();
            parse(body, String.class);
            deliver(() -> callBack.onNext(new StringResponseBody(body)));
        }, callBack::onError);
    }

    /**
     * Returns null when building the request fails, after delivering that failure, so callers must
     * accept a null Call.
     */
    protected final Call send(Runnable onStart, Reply reply, Failure failure) {
        deliver(onStart);
        Call call;
        try {
            YDHttp http = YDHttp.getInstance();
            // A malformed URL makes HttpUrl.get throw, and an unresolvable path makes resolve
            // return null. Both surface as RuntimeExceptions caught below.
            HttpUrl.Builder target = (useBaseUrl ? HttpUrl.get(http.getBaseUrl()).resolve(url) : HttpUrl.get(url)).newBuilder();
            // Params are appended after any query already present in the URL.
            for (Map.Entry<String, Object> e : params.entrySet()) target.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            Request.Builder request = new Request.Builder().url(target.build()).method(method, body());
            // Common headers go first; header() replaces by name, so a per-request header of the
            // same name wins.
            for (Map.Entry<String, String> e : http.getCommonHeaders().entrySet()) request.header(e.getKey(), e.getValue());
            for (Map.Entry<String, String> e : headers.entrySet()) request.header(e.getKey(), e.getValue());
            call = http.getClient().newCall(request.build());
        } catch (RuntimeException e) {
            deliver(() -> failure.fail(error(e)));
            return null;
        }
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(() -> failure.fail(error(e)));
            }

            @Override
            public void onResponse(Call c, Response response) {
                // The response is closed as soon as read returns, so a Reply must consume the body
                // inside read.
                try (Response r = response) {
                    // A non-2xx status fails with the reason phrase, for example "Not Found" for
                    // 404.
                    if (!r.isSuccessful()) throw new ApiException(r.message());
                    reply.read(r);
                } catch (Exception e) {
                    deliver(() -> failure.fail(error(e)));
                }
            }
        };
        // In sync mode the callback methods run directly on the calling thread, and an IOException
        // from execute goes to onFailure.
        if (!sync) {
            call.enqueue(callback);
        } else {
            try {
                callback.onResponse(call, call.execute());
            } catch (IOException e) {
                callback.onFailure(call, e);
            }
        }
        return call;
    }

    /**
     * On the main scheduler a task is always posted, even from the main thread; on the io
     * scheduler it runs inline on the current thread.
     */
    protected final void deliver(Runnable task) {
        if (scheduler == SchedulerType._main) YDHttp.getInstance().getMainHandler().post(task);
        else task.run();
    }

    /**
     * For {"state":{...},"data":{"id":1}} with a User type, data is converted to a User. A String
     * type yields "abc" for the primitive "abc", or the JSON text for an object. Malformed JSON
     * throws a runtime exception that send reports as a failure.
     */
    private Object parse(String body, Type type) throws ApiException {
        if (keepJson && type == String.class) return body;
        ApiResult<JsonElement> result = GSON.fromJson(body, new TypeToken<ApiResult<JsonElement>>() { }.getType());
        // Gson returns null for an empty body, so an empty reply lands here.
        if (result == null) throw new ApiException("json is null");
        if (!result.isSuccess()) throw new ApiException(result.getMsg());
        JsonElement data = result.getData();
        // Missing or JSON-null data is delivered as a null result, not an error.
        if (data == null || data.isJsonNull()) return null;
        if (type == String.class) return data.isJsonPrimitive() ? data.getAsString() : data.toString();
        return GSON.fromJson(data, type);
    }

    private static ApiException error(Throwable t) {
        if (t instanceof ApiException) return (ApiException) t;
        // A message-less exception falls back to toString, for example
        // "java.lang.NullPointerException".
        return new ApiException(t.getMessage() != null ? t.getMessage() : t.toString());
    }
}
