/*
 * Builds the update-check URL and crash records from SdkConfig values, the device's build fields
 * and the installed package's version. Both public methods read the context from SdkContext, so it
 * must be set first. Version lookups fall back to defaults instead of failing.
 */
package update.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import analytics.core.SdkConfig;
import analytics.core.model.CrashInfo;
import analytics.core.model.DeviceInfo;
import analytics.core.model.ErrorData;
import analytics.core.model.ViewEvent;
import update.core.SdkContext;

import java.util.UUID;

public class SdkUtils {
    public static final int CRASH_TYPE = 1;

    /** The update check for this app's key and installed version. */
    public static String getUpdateUrl() {
        Context context = SdkContext.getInstance().getContext();
        // Version name "1.2.0" and code 12 give "&version=1.2.0-12"; if both lookups fail the part
        // reads "-0".
        return "https://www.pgyer.com/apiv2/app/check?_api_key=" + SdkConfig.apiKey
                + "&version=" + versionName(context) + "-" + versionCode(context);
    }

    /** A crash record of the error, the device and this session. */
    public static CrashInfo createCrashInfo(Throwable e) {
        ViewEvent detail = new ViewEvent();
        // String.valueOf gives the class name plus message, for example
        // "java.lang.IllegalStateException: boom".
        detail.setErr(String.valueOf(e));
        detail.setStackTrace(Log.getStackTraceString(e));
        ErrorData data = new ErrorData();
        data.setDetail(detail);
        Context context = SdkContext.getInstance().getContext();
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId(SdkConfig.deviceId);
        device.setBrand(Build.BRAND);
        device.setModel(Build.MODEL);
        device.setAppVersion(versionName(context));
        CrashInfo crashInfo = new CrashInfo();
        crashInfo.setType(CRASH_TYPE);
        crashInfo.setClientId(SdkConfig.clientId);
        // A random UUID gives each record its own message id.
        crashInfo.setMessageId(UUID.randomUUID().toString());
        crashInfo.setToken(SdkConfig.frontJsKey);
        crashInfo.setData(data);
        crashInfo.setDeviceInfo(device);
        return crashInfo;
    }

    /**
     * Any failure, including a missing package or a null context, yields an empty name instead of
     * an exception.
     */
    private static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Falls back to 0 on any failure, matching the empty-name fallback above.
     */
    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
