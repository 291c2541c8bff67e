package ui.base.lifecycle.host

import android.app.Activity
import app.core.AppContext

/**
 * Keeps an activity's entry in the app's activity stack no longer than the activity lives.
 */
class ActivityHelper(private val activity: Activity) {
    /**
     * Call from the activity's onDestroy, or the stack keeps a destroyed activity.
     */
    fun destroy() {
        AppContext.activityStack.removeActivity(activity)
    }
}
