/*
 * Hosts a single Flutter page in a FlutterBoost fragment built on a cached engine. The route name
 * and parameters that pick the page are injected from the launch intent. While alive, the activity
 * stays registered on the event bus and in the app's activity stack, and it finishes itself when a
 * logout event reports the user as logged out. It applies the chosen app language to its base
 * context and hands activity results on to the fragment.
 */
package com.evvelio.common.baseview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppContext;
import app.event.LogoutEvent;
import app.store.EventBusHolder;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evvelio.common.R;

import androidx.fragment.app.FragmentTransaction;

import com.github.jokar.multilanguages.library.MultiLanguage;
import com.idlefish.flutterboost.containers.FlutterBoostFragment;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/flutter/flutterActivity")
public class BaseFlutterActivity extends AppCompatActivity {

    @Autowired(name = "router_param_key")
    public HashMap<String, Object> routerParams;
    @Autowired(name = "page_name_key")
    public String pageName;
    public FlutterBoostFragment fragment;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishEvent(LogoutEvent logoutEvent) {
        // Delivered on the main thread; an event whose getLoggedOut is false leaves the activity
        // open.
        if (logoutEvent.getLoggedOut()) {
            finish();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguage.setLocal(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // fragment is assigned in onCreate, and every result is passed on to it so the Flutter
        // side also sees it.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flutter);

        // Injection has to come before the builder below, which reads pageName and routerParams.
        ARouter.getInstance().inject(this);
        AppContext.INSTANCE.getActivityStack().addActivity(this);

        EventBusHolder.INSTANCE.registerSafely(this);

        FlutterBoostFragment.CachedEngineFragmentBuilder builder = new FlutterBoostFragment.CachedEngineFragmentBuilder();

        builder.url(pageName);
        builder.urlParams(routerParams);
        fragment = builder.build();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment goes into R.id.fragment_stub. commit runs asynchronously, so the fragment
        // is not yet attached when onCreate returns.
        fragmentTransaction.replace(R.id.fragment_stub, fragment);
        fragmentTransaction.commit();

    }

    @Override
    public void onDestroy() {
        // Unregisters after super.onDestroy; the activity is also removed from the activity stack
        // here.
        super.onDestroy();
        EventBusHolder.INSTANCE.unregisterSafely(this);
        AppContext.INSTANCE.getActivityStack().removeActivity(this);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            // Same object, not a copy: the override is overwritten with the base context's
            // configuration, all but its ui mode.
            int requestedUiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = requestedUiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
