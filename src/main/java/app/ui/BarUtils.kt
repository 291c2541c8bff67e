package app.ui

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * Status bar: transparent with dark icons and the content drawn beneath it, a title view padded
 * by the bar's height, or a plain bar colour.
 */
object BarUtils {

    fun setStatusBarColor(activity: Activity, color: Int) {
        // The bar colour is drawn only while the window draws system bar backgrounds, so the flag
        // is added first.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = color
    }

    private fun getStatusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        // 0 when the platform dimen is absent, and then no padding is added.
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }

    fun setTransparentStatusBar(activity: Activity) {
        setStatusBarColor(activity, Color.TRANSPARENT)
        // LIGHT_STATUS_BAR gives dark icons. The assignment replaces every other
        // systemUiVisibility flag.
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    fun addStatusBarPadding(activity: Activity, view: View?) {
        view ?: return
        val height = getStatusBarHeight(activity)
        // Only a fixed height grows. wrap_content and match_parent are negative and stay as they
        // are.
        view.layoutParams?.let { if (it.height > 0) it.height += height }
        // Each call adds the height again, so calling twice pads twice.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }
}
