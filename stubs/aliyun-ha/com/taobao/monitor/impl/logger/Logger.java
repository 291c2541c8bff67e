// A plain stand-in for part of the Aliyun HA APM SDK (com.taobao.monitor.impl), enough for FragmentDataCollector to run; not the vendor's code.
package com.taobao.monitor.impl.logger;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    public static void d(String tag, Object... infos) {
        Log.d(tag, TextUtils.join(" ", infos));
    }
}
