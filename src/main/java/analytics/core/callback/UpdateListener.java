package analytics.core.callback;

import update.entity.UpdateInfo;

/**
 * The result of an update check asked for with a listener.
 */
public interface UpdateListener {
  void onUpdateAvailable(UpdateInfo updateInfo);

  /**
   * Called instead of onUpdateAvailable when the check fails.
   */
  void onFailed(String message);
}
