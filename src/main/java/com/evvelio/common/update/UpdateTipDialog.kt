package com.evvelio.common.update

import android.app.AlertDialog
import app.core.AppContext
import com.evvelio.common.R

/**
 * Tells the user the update goes on downloading in the background; an empty tip shows the default
 * text.
 */
object UpdateTipDialog {
    /**
     * Without a current activity the tip is dropped; an AlertDialog needs an activity, not the
     * application context.
     */
    @JvmStatic
    fun show(tip: String) {
        val activity = AppContext.activityStack.currentActivity() ?: return
        AlertDialog.Builder(activity)
            .setMessage(tip.ifEmpty { activity.getString(R.string.common_update_background_tip) })
            .setPositiveButton(R.string.common_update_tip_ok, null)
            .show()
    }
}
