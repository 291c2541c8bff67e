/*
 * Helpers for the SDK: a non-blank check, device and hardware ids hashed with Md5Hasher, substring
 * counting, and number parsing that yields null instead of throwing on bad text.
 */
package analytics.core.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import analytics.core.Md5Hasher;

import java.util.UUID;

public class StringUtils {
  public interface Validator {
    boolean isValid(String value);
  }

  /** A key is valid when it holds something other than blanks. */
  public static Validator getValidator() {
    return value -> value != null && !value.trim().isEmpty();
  }

  /** The MD5 of the Android id, or a random id where the device has none. */
  public static String getDeviceId(Context context) {
    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    // Nothing stores the random fallback, so on a device without an Android id each call gives a
    // different value.
    return TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : Md5Hasher.md5Hex(androidId);
  }

  public static String getHardwareId() {
    // Depends only on build constants, so it is the same on every call on one device build.
    return Md5Hasher.md5Hex(Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT);
  }

  public static int countOccurrences(String text, String part) {
    int count = 0;
    // Searching resumes after each match, so matches do not overlap: "aaaa" with "aa" counts 2, at
    // indexes 0 and 2.
    for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) count++;
    return count;
  }

  public static Double toDouble(String text) {
    try {
      return Double.valueOf(text);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public static Long toLong(String text) {
    try {
      return Long.valueOf(text);
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
