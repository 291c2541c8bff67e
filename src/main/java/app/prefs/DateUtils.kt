/*
 * Formats epoch millis with a pattern in the default locale, and formats durations as clock text.
 */
package app.prefs

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    fun formatDate(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    /** Seconds as mm:ss, or HH:mm:ss from one hour on. */
    fun formatDuration(seconds: Long): String {
        // 3725 seconds gives 1 hour, 2 minutes and 5 seconds, so "01:02:05"; 125 gives "02:05".
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        return if (hours > 0) String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds % 60)
        else String.format(Locale.US, "%02d:%02d", minutes, seconds % 60)
    }
}
