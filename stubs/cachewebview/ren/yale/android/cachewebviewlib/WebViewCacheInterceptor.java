/* A working replacement of CacheWebView (ren.yale.android.cachewebviewlib), written for this project from its callers; not the vendor's code. */
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.webkit.WebResourceResponse;

import app.mime.UrlMimeUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Serves a WebView's http(s) requests from a disk cache in the app's cache dir, fetching with OkHttp what the
 * cache lacks; every successful response is kept for MAX_AGE_SECONDS whatever the server's cache headers say.
 * A response's MIME type comes from the URL's extension, else from its Content-Type.
 */
public class WebViewCacheInterceptor {
    private static final int MAX_AGE_SECONDS = 7 * 24 * 3600;
    private static final long CACHE_SIZE = 100L * 1024 * 1024;

    private final OkHttpClient client;

    WebViewCacheInterceptor(Builder builder) {
        client = new OkHttpClient.Builder()
                .cache(new Cache(builder.cacheFile, CACHE_SIZE))
                .addNetworkInterceptor(chain -> chain.proceed(chain.request()).newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "max-age=" + MAX_AGE_SECONDS)
                        .build())
                .build();
    }

    /** The response for url, or null (the WebView loads it itself) when it is not http(s) or can't be had. */
    public WebResourceResponse interceptRequest(String url) {
        // Every http(s) URL is fetched here; CacheWebView intercepts only the extensions it is set
        // to cache.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                response.close();
                return null;
            }
            MediaType type = body.contentType();
            String mimeType = UrlMimeUtils.getMimeType(url);
            if (mimeType == null && type != null) mimeType = type.type() + "/" + type.subtype();
            String encoding = type == null || type.charset() == null ? null : type.charset().name();
            return new WebResourceResponse(mimeType, encoding, body.byteStream());
        } catch (IOException e) {
            return null;
        }
    }

    public static class Builder {
        private final File cacheFile;

        public Builder(Context context) {
            cacheFile = new File(context.getCacheDir(), "CacheWebViewCache");
        }

        public WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
