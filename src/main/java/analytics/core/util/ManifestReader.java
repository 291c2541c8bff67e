/*
 * Reads the app's manifest meta-data through the PackageManager, fetching the bundle anew on every
 * call.
 */
package analytics.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's manifest meta-data; a missing key gives null or false.
 */
public class ManifestReader {
  public static String getMetaString(String key, Context context) {
    // Any stored type comes back as text, so an integer meta-data value 5 gives "5".
    Object value = metaData(context).get(key);
    return value == null ? null : value.toString();
  }

  public static boolean getMetaBoolean(String key, Context context) {
    // Bundle.getBoolean gives false both for a missing key and for a value that is not a boolean.
    return metaData(context).getBoolean(key);
  }

  private static Bundle metaData(Context context) {
    try {
      Bundle metaData = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
      return metaData == null ? Bundle.EMPTY : metaData;
    } catch (PackageManager.NameNotFoundException e) {
      return Bundle.EMPTY;
    }
  }
}
