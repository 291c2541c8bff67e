package app.ui

import android.content.Context
import d.g.b.a

object ColorUtil {
    fun getColor(context: Context, colorId: Int): Int {
        // Resolves a color resource id to an ARGB int.
        return a.c(context, colorId)
    }
}
