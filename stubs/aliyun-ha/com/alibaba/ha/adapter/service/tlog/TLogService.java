// A plain stand-in for Aliyun EMAS HA (com.alibaba.ha.adapter), so the project's code runs without the service; not the vendor's code.
package com.alibaba.ha.adapter.service.tlog;

/** Remote logging: the stand-in accepts the settings and uploads nothing. */
public final class TLogService {
    private TLogService() {
    }

    /**
     * Ignored here; the real service sets the logged level.
     */
    public static void updateLogLevel(TLogLevel logLevel) {
    }

    /** The switch MainActivity calls under its obfuscated name a(boolean); its real name is not identified. */
    public static void a(boolean value) {
    }

    private static int uploadRequests;

    /** Asks the service to upload the logs it recorded; the stand-in counts the requests and uploads nothing. */
    public static void positiveUploadTlog(String comment) {
        uploadRequests++;
    }

    public static int uploadRequests() {
        return uploadRequests;
    }
}
