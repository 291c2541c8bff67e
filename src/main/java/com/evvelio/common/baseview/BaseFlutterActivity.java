package com.evvelio.common.baseview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppContext;
import app.event.LogoutEvent;
import app.base.helper.bus.EventBusHelper;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.evvelio.common.R;

import d.k.a.s_2;

import g.k.a.a.a.b;
import g.m.a.k0.c_2;

import java.util.HashMap;

import o.b.a.l_2;

import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/flutter/flutterActivity")
public class BaseFlutterActivity extends AppCompatActivity {

    @Autowired(name = "router_param_key")
    public HashMap<String, Object> routerParams;
    @Autowired(name = "page_name_key")
    public String pageName;
    public c_2 fragment;

    /**
     * Closes this screen when a logout event with getLoggedOut true is posted; it runs on the main
     * thread.
     */
    @l_2(threadMode = ThreadMode.MAIN)
    public void finishEvent(LogoutEvent logoutEvent) {
        if (logoutEvent.getLoggedOut()) {
            finish();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(b.b(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the hosted fragment receives them; fragment is only set in onCreate.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flutter);

        // Injection fills pageName and routerParams, and must run before the builder reads them.
        g.b.a.a.c.a.c().e(this);
        AppContext.INSTANCE.getActivityStack().add(this);

        EventBusHelper.INSTANCE.register(this);

        c_2.a builder = new c_2.a();

        // Page name and route parameters come from the launching intent.
        builder.c(pageName);
        builder.d(routerParams);
        fragment = builder.a();

        s_2 fragmentTransaction = q1().i();
        fragmentTransaction.m(R.id.fragment_stub, fragment);
        fragmentTransaction.g();

    }

    @Override
    public void onDestroy() {
        // Unregisters after super.onDestroy; the activity is not removed from the activity stack
        // here.
        super.onDestroy();
        EventBusHelper.INSTANCE.unregister(this);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            // Same object, not a copy: the override is overwritten with the base context's
            // configuration.
            Configuration uiMode = overrideConfiguration;
            uiMode.setTo(getBaseContext().getResources().getConfiguration());
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
