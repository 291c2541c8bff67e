// A plain stand-in for Aliyun EMAS HA (com.alibaba.ha.adapter), so the project's code runs without the service; not the vendor's code.
package com.alibaba.ha.adapter;

import com.taobao.monitor.impl.data.fragment.FragmentLifecycle;

import java.util.EnumSet;

/** Starts the added plugins: apm watches the app's fragments (FragmentLifecycle); nothing is sent anywhere. */
public class AliHaAdapter {
    private static final AliHaAdapter INSTANCE = new AliHaAdapter();
    private final EnumSet<Plugin> plugins = EnumSet.noneOf(Plugin.class);
    private boolean apmStarted;

    public static AliHaAdapter getInstance() {
        return INSTANCE;
    }

    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    /**
     * Ignored here; the real adapter turns on debug logging.
     */
    public void openDebug(boolean debug) {
    }

    public void start(AliHaConfig config) {
        if (plugins.contains(Plugin.apm) && !apmStarted) {
            apmStarted = true;
            FragmentLifecycle.watch(config.application);
        }
    }
}
