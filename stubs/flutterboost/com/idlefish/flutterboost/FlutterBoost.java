/* A plain stand-in for FlutterBoost 3.x (no Flutter engine here; the Dart pages are not in the tree), written for this project from its callers; not the vendor's code. */
package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Routes between native and Flutter pages through the app's delegate and tracks the current activity. With no
 * Dart side, what the Flutter pages would receive is recorded: the pages opened and the events sent to them; and
 * pushNativeRoute delivers a route to the delegate as a Flutter page's push of a native route arrives.
 */
public class FlutterBoost {
    private static final FlutterBoost INSTANCE = new FlutterBoost();

    private FlutterBoostDelegate delegate;
    private Activity currentActivity;
    private final List<FlutterBoostRouteOptions> openedPages = new ArrayList<>();
    private final List<Map.Entry<String, Map<Object, Object>>> sentEvents = new ArrayList<>();

    public interface Callback {
        void onStart(FlutterEngine engine);
    }

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    public void setup(Application application, FlutterBoostDelegate delegate, Callback callback) {
        this.delegate = delegate;
        currentActivity = null;
        openedPages.clear();
        sentEvents.clear();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
        // The callback gets a new engine that runs nothing and has no plugins; FlutterBoost starts
        // its own engine for Dart.
        if (callback != null) {
            callback.onStart(new FlutterEngine(application));
        }
    }

    public Activity currentActivity() {
        return currentActivity;
    }

    public void open(FlutterBoostRouteOptions options) {
        openedPages.add(options);
        delegate.pushFlutterRoute(options);
    }

    /**
     * Only records the event; FlutterBoost delivers it to the Dart side's listeners.
     */
    public void sendEventToFlutter(String key, Map<Object, Object> args) {
        sentEvents.add(new AbstractMap.SimpleImmutableEntry<>(key, args));
    }

    /** Stand-in only: a Flutter page asks the app for a native route. */
    public void pushNativeRoute(String pageName, Map<String, Object> arguments) {
        delegate.pushNativeRoute(new FlutterBoostRouteOptions.Builder().pageName(pageName).arguments(arguments).build());
    }

    public List<FlutterBoostRouteOptions> openedPages() {
        return openedPages;
    }

    public List<Map.Entry<String, Map<Object, Object>>> sentEvents() {
        return sentEvents;
    }
}
