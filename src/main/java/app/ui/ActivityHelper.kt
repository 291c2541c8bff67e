/*
 * Makes an activity's status bar transparent, then colors it with the library's white resource
 * through BarUtils; a null activity is ignored.
 */
package app.ui

import android.app.Activity
import android.content.Context
import com.evvelio.uicorelib.R

object ActivityHelper {
    fun applyStatusBar(activity: Activity?) {
        if (activity != null) {
            BarUtils.setTransparentStatusBar(activity)
            val context: Context = activity.getApplicationContext()
            BarUtils.setStatusBarColor(
                activity,
                ColorUtil.getColor(context, R.color.white)
            )
        }
    }
}
