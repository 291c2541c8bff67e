/*
 * Resolves a color resource to an ARGB int through ContextCompat.
 */
package app.ui

import android.content.Context
import androidx.core.content.ContextCompat

object ColorUtil {
    fun getColor(context: Context, colorId: Int): Int {
        return ContextCompat.getColor(context, colorId)
    }
}
