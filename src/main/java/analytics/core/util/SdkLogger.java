/*
 * Writes to Logcat: debug and logValue use the SDK's fixed tag, while info and log take the
 * caller's tag.
 */
package analytics.core.util;

import android.util.Log;

/**
 * The SDK's debug log.
 */
public class SdkLogger {
  private static final String TAG = "ACME_AnalyticsSdkApi";

  public static void debug(String message) {
    Log.d(TAG, message);
  }

  public static void info(String tag, String message) {
    Log.i(tag, message);
  }

  public static void log(String tag, String message) {
    Log.d(tag, message);
  }

  public static void logValue(String name, String value) {
    // No separator is added, so name "id=" and value "7" log "id=7".
    Log.d(TAG, name + value);
  }
}
