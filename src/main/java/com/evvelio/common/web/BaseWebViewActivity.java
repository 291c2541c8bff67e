/*
 * Abstract screen that shows one web page in a bridge web view under a title bar, taking the title
 * and URL from the web_view_title and web_view_url intent extras. onCreate binds the views and
 * starts loading the page. It then installs a Chrome client that copies the page title into the
 * title bar, and calls the subclass hooks initViews, initData and bindListeners in that order.
 */
package com.evvelio.common.web;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.prefs.StringUtils;
import app.base.core.thread.ThreadUtils;

import com.evvelio.common.R;
import com.evvelio.uicorelib.baseview.SupportActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;

public abstract class BaseWebViewActivity extends SupportActivity {

    public BridgeWebView webView;
    public ProgressBar progressBar;
    public TextView titleView;
    public String url = "";
    public String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        titleView = findViewById(R.id.tv_title);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.loading_progress);

        loadPageFromIntent();
        initWebView();
    }

    public abstract void initViews();

    public abstract void initData();

    public abstract void bindListeners();

    /**
     * Must run after onCreate has found the views, since it uses titleView and webView.
     */
    public void loadPageFromIntent() {

        title = getIntent().getStringExtra("web_view_title");
        // A missing extra makes url null; the empty default is replaced in either case.
        url = getIntent().getStringExtra("web_view_url");

        Log.i("BaseWebViewActivity", String.format("title: %s, url: %s", title, url));

        if (StringUtils.isNotEmpty(title)) {
            titleView.setText(title);
        }

        webView.getSettings().setDomStorageEnabled(true);
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {

                webView.loadUrl(url);
            }
        });
    }

    public final void initWebView() {
        // 网页标题变化时同步到标题栏
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d("BaseWebViewActivity", String.format("onTitleChanged title: %s", title));
                setTitleText(title);
            }
        });

        initViews();
        initData();
        bindListeners();
    }

    public final void setTitleText(String title) {
        if (titleView != null) {
            // Empty titles and titles equal to the shown text are skipped, so a page without a
            // title keeps the title from the intent.
            if (StringUtils.isNotEmpty(title) && !title.equals(titleView.getText().toString())) {
                titleView.setText(title);
            }
        }
    }

}
