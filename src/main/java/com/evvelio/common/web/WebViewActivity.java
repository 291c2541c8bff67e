/*
 * Concrete web page screen routed at /web/WebViewActivity. It styles the status bar, shows the
 * title layout, and closes when its back button is tapped or the back key is pressed.
 */
package com.evvelio.common.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ui.ActivityHelper;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evvelio.common.R;

@Route(path = "/web/WebViewActivity")
public class WebViewActivity extends BaseWebViewActivity {

    public ImageView backButton;
    public LinearLayout titleLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key finishes the activity outright instead of stepping back through the web
            // view's history; returning false leaves the key event unconsumed.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initViews() {
        ActivityHelper.INSTANCE.applyStatusBar(this);
        // These views come from activity_web, which the base class sets before initViews runs.
        backButton = findViewById(R.id.iv_back);
        titleLayout = findViewById(R.id.il_title);
        titleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
