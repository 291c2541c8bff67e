// A plain stand-in for part of the Aliyun HA APM SDK (com.taobao.monitor.impl), enough for FragmentDataCollector to run; not the vendor's code.
package com.taobao.monitor.impl.trace;

public class DispatcherUtils {
    public static boolean isEmpty(IDispatcher dispatcher) {
        return dispatcher == null;
    }
}
