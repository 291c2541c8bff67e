/*
 * Lazily created singleton that logs each update check. The check itself is delegated to
 * update.network.UpdateChecker with the caller's activity and listener.
 */
package analytics.core.update;

import android.app.Activity;

import analytics.core.util.SdkLogger;
import analytics.core.callback.UpdateListener;

/**
 * Handle App Upgrade Matters
 */
public class UpdateChecker {
  public static UpdateChecker instance;
  public static final String LOG_TAG = "ACME_AnalyticsSdkApi";

  /**
   * Double-checked creation: the class lock is taken only while instance is still null.
   */
  public static UpdateChecker getInstance() {
    if (instance == null) {
      synchronized (UpdateChecker.class) {
        if (instance == null) {
          instance = new UpdateChecker();
        }
      }
    }
    return instance;
  }

  public void checkUpdate(Activity activity, UpdateListener callback) {

    SdkLogger.info(LOG_TAG,"user checkout apk version ");

    // This calls a different class, update.network.UpdateChecker, not this one again.
    update.network.UpdateChecker.getInstance().checkUpdateWithListener(activity, callback);
  }
}
