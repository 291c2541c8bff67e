package app.prefs

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources

/**
 * isTabletDevice reads the system configuration, so it ignores any per-context override.
 * isLargeScreen uses the given context's configuration.
 */
object StringUtils {

    /**
     * Whitespace counts as content, so " " is not empty.
     */
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()

    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = !isEmpty(text)

    /**
     * A tablet by the device's smallest width (600dp and up).
     */
    @JvmStatic
    fun isTabletDevice(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600

    /**
     * A large or extra-large screen by the context's configuration.
     */
    @JvmStatic
    fun isLargeScreen(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
}
