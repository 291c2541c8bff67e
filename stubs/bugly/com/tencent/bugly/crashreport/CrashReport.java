// A plain stand-in for Tencent Bugly's CrashReport, an outside crash-reporting service: the served 4.1.9.3 tries to
// reach its servers from every run and test here. It reports nothing. Not the vendor's code.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }

    public static void setUserId(String userId) {
    }
}
