/*
 * Reads display density and screen size from a context's resources and converts dp to pixels.
 */
package app.ui

import android.content.Context

object DimenUtils {

    fun dpToPx(context: Context, dp: Float): Int {
        // Rounds half up for positive values: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so
        // 28.
        return (dp * getDensity(context) + 0.5f).toInt()
    }

    fun dp2px(context: Context, dp: Float): Float {
        return dp * getDensity(context)
    }

    fun getDensity(context: Context): Float {
        val resources = context.resources
        val dm = resources.displayMetrics
        return dm.density
    }

    fun getScreenWidth(context: Context): Int {
        val resources = context.resources
        val dm = resources.displayMetrics
        return dm.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        val resources = context.resources
        val dm = resources.displayMetrics
        return dm.heightPixels
    }
}
