/*
 * Keeps the last clickCount click times in a sliding array and calls the listener once they span
 * at most clickCount × 200 ms, e.g. 600 ms for 3 clicks.
 */
package app.prefs

import android.os.SystemClock

class RapidClickGuard(
    private val clickCount: Int,
    private val listener: RapidClickListener
) {

    private val timestamps = Array(clickCount) { 0L }

    @Synchronized
    fun recordClick() {
        // Shifts out the oldest time; clickCount must be at least 1, or the negative copy length
        // throws.
        System.arraycopy(timestamps, 1, timestamps, 0, timestamps.size - 1)

        timestamps[timestamps.size - 1] = SystemClock.uptimeMillis()

        // Fires when the last clickCount clicks all fell within clickCount * CLICK_INTERVAL ms
        if (timestamps[0] >= SystemClock.uptimeMillis() - CLICK_INTERVAL * clickCount) {
            listener.onRapidClick()
        }
    }

    interface RapidClickListener {
        fun onRapidClick()
    }

    companion object {
        private const val CLICK_INTERVAL = 200
    }
}
