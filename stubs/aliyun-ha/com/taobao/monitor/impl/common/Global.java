// A plain stand-in for part of the Aliyun HA APM SDK (com.taobao.monitor.impl), enough for FragmentDataCollector to run; not the vendor's code.
package com.taobao.monitor.impl.common;

import android.os.Handler;
import android.os.Looper;

public class Global {
    private static final Global INSTANCE = new Global();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Global instance() {
        return INSTANCE;
    }

    public Handler handler() {
        return handler;
    }
}
