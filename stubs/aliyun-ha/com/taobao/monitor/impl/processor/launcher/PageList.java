// A plain stand-in for part of the Aliyun HA APM SDK (com.taobao.monitor.impl), enough for FragmentDataCollector to run; not the vendor's code.
package com.taobao.monitor.impl.processor.launcher;

/** Pages left out of measuring; the stand-in leaves none out. */
public class PageList {
    public static boolean inBlackList(String pageName) {
        return false;
    }
}
