// A plain stand-in for part of the Aliyun HA APM SDK (com.taobao.monitor.impl), enough for FragmentDataCollector to run; not the vendor's code.
package com.taobao.monitor.impl.common;

import com.taobao.monitor.impl.trace.IDispatcher;

import java.util.HashMap;
import java.util.Map;

/** The dispatchers by name. */
public class ServiceRegistry {
    private static final Map<String, IDispatcher> DISPATCHERS = new HashMap<>();

    public static void registerDispatcher(String name, IDispatcher dispatcher) {
        DISPATCHERS.put(name, dispatcher);
    }

    public static IDispatcher getDispatcher(String name) {
        return DISPATCHERS.get(name);
    }
}
