package com.evvelio.networklib.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A POST or PATCH request; its body is the upJson text, else empty.
 */
public class PostRequest extends BaseRequest<PostRequest> {
    private static final MediaType JSON = MediaType.get("application/json;charset=utf-8");
    private String json;

    public PostRequest(String url, String method) {
        super(url, method);
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    @Override
    protected RequestBody body() {
        // Without upJson an empty untyped body is sent, since OkHttp requires a body for POST and
        // PATCH.
        return json != null ? RequestBody.create(JSON, json) : RequestBody.create(null, new byte[0]);
    }
}
