package update.callback;

import update.entity.UpdateInfo;

/**
 * The result of an update check asked for with a callback; a failed request and a refused check
 * are told apart.
 */
public interface UpdateCallback {
    void onUpdateAvailable(UpdateInfo updateInfo);

    void onCheckFailed(String message);

    void onRequestFailed(String message);
}
