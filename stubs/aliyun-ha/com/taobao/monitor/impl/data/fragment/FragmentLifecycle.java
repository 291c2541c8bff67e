// A plain stand-in for part of the Aliyun HA APM SDK (com.taobao.monitor.impl), enough for FragmentDataCollector to run; not the vendor's code.
package com.taobao.monitor.impl.data.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.taobao.monitor.impl.common.ServiceRegistry;
import com.taobao.monitor.impl.trace.FragmentLifecycleDispatcher;

import java.util.HashMap;
import java.util.Map;

/** Gives each fragment of a watched activity its FragmentDataCollector and passes it the fragment's lifecycle. */
public class FragmentLifecycle extends FragmentManager.FragmentLifecycleCallbacks {
    private final Activity activity;
    private final Map<Fragment, Listener> collectors = new HashMap<>();

    FragmentLifecycle(Activity activity) {
        this.activity = activity;
    }

    /** Watches the fragments of every activity the application creates from now on. */
    public static void watch(Application application) {
        ServiceRegistry.registerDispatcher("FRAGMENT_LIFECYCLE_DISPATCHER", new FragmentLifecycleDispatcher());
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager()
                            .registerFragmentLifecycleCallbacks(new FragmentLifecycle(activity), true);
                }
            }

            @Override public void onActivityStarted(Activity activity) { }

            @Override public void onActivityResumed(Activity activity) { }

            @Override public void onActivityPaused(Activity activity) { }

            @Override public void onActivityStopped(Activity activity) { }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    private Listener of(Fragment f) {
        Listener collector = collectors.get(f);
        if (collector == null) {
            collector = new FragmentDataCollector(activity, f);
            collectors.put(f, collector);
        }
        return collector;
    }

    @Override public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) { of(f).onFragmentPreAttached(f); }

    @Override public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) { of(f).onFragmentAttached(f); }

    @Override public void onFragmentPreCreated(FragmentManager fm, Fragment f, Bundle state) { of(f).onFragmentPreCreated(f); }

    @Override public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) { of(f).onFragmentCreated(f); }

    @Override public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle state) { of(f).onFragmentActivityCreated(f); }

    @Override public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) { of(f).onFragmentViewCreated(f); }

    @Override public void onFragmentStarted(FragmentManager fm, Fragment f) { of(f).onFragmentStarted(f); }

    @Override public void onFragmentResumed(FragmentManager fm, Fragment f) { of(f).onFragmentResumed(f); }

    @Override public void onFragmentPaused(FragmentManager fm, Fragment f) { of(f).onFragmentPaused(f); }

    @Override public void onFragmentStopped(FragmentManager fm, Fragment f) { of(f).onFragmentStopped(f); }

    @Override public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) { of(f).onFragmentViewDestroyed(f); }

    @Override public void onFragmentDestroyed(FragmentManager fm, Fragment f) { of(f).onFragmentDestroyed(f); }

    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f) {
        Listener collector = of(f);
        collectors.remove(f);
        collector.onFragmentDetached(f);
        collector.onFragmentPostDetached(f);
    }

    /** A fragment's lifecycle steps, as a collector takes them. */
    public interface Listener {
        void onFragmentPreAttached(Fragment f);

        void onFragmentAttached(Fragment f);

        void onFragmentPreCreated(Fragment f);

        void onFragmentCreated(Fragment f);

        void onFragmentActivityCreated(Fragment f);

        void onFragmentViewCreated(Fragment f);

        void onFragmentStarted(Fragment f);

        void onFragmentResumed(Fragment f);

        void onFragmentPaused(Fragment f);

        void onFragmentStopped(Fragment f);

        void onFragmentViewDestroyed(Fragment f);

        void onFragmentDestroyed(Fragment f);

        void onFragmentDetached(Fragment f);

        void onFragmentPostDetached(Fragment f);
    }
}
