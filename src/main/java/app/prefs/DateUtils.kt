package app.prefs

import java.util.Locale

object DateUtils {

    /** Seconds as mm:ss, or HH:mm:ss from one hour on. */
    fun formatDuration(seconds: Long): String {
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        return if (hours > 0) String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds % 60)
        else String.format(Locale.US, "%02d:%02d", minutes, seconds % 60)
    }
}
