/* A working replacement of CacheWebView (ren.yale.android.cachewebviewlib), written for this project from its callers; not the vendor's code. */
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceResponse;

/** The app-wide interceptor; until init it intercepts nothing. */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    private WebViewCacheInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        interceptor = builder.build();
    }

    public WebResourceResponse interceptRequest(String url) {
        return interceptor == null ? null : interceptor.interceptRequest(url);
    }
}
