// A plain stand-in for part of the Aliyun HA APM SDK (com.taobao.monitor.impl), enough for FragmentDataCollector to run; not the vendor's code.
package com.taobao.monitor.impl.util;

public class TimeUtils {
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
