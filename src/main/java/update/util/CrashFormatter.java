/*
 * Turns a crash record into JSON text through CrashInfo's own serializer.
 */
package update.util;

import analytics.core.model.CrashInfo;

public class CrashFormatter {
    public static String format(CrashInfo crashInfo) {
        return crashInfo.toJsonString();
    }
}
