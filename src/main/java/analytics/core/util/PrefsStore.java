package analytics.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences; get gives "" for a key never put.
 */
public class PrefsStore {
  private static SharedPreferences prefs;

  /**
   * get and put throw NullPointerException until this has run.
   */
  public static void init(Context context) {
    prefs = context.getSharedPreferences("analytics_sdk", Context.MODE_PRIVATE);
  }

  public static String get(String key) {
    return prefs.getString(key, "");
  }

  public static void put(String key, String value) {
    // apply writes to disk in the background, and the new value is readable at once.
    prefs.edit().putString(key, value).apply();
  }
}
