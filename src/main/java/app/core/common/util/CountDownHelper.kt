package app.core.common.util

import android.os.CountDownTimer
import java.lang.ref.WeakReference

/**
 * Counts down on the main thread, telling the listener the seconds left on each tick and closing
 * at the end; the listener is held weakly so a closed screen is not kept alive.
 */
class CountDownHelper<T : CountDownHelper.Listener>(millisInFuture: Long, interval: Long, listener: T) {

    interface Listener {
        fun updateCount(totalSeconds: Int, secondsLeft: Int)
        fun onClose(code: Int)
    }

    private val listener = WeakReference(listener)
    private val timer = object : CountDownTimer(millisInFuture, interval) {
        override fun onTick(millisUntilFinished: Long) {
            // Seconds left round up, so 4,001 ms shows 5 and 1 ms shows 1. The total rounds down,
            // so 4,500 ms gives 4.
            this@CountDownHelper.listener.get()?.updateCount((millisInFuture / 1000).toInt(), ((millisUntilFinished + 999) / 1000).toInt())
        }

        override fun onFinish() {
            // Code 0 means the time ran out. A cancelled timer never reaches onFinish.
            this@CountDownHelper.listener.get()?.onClose(0)
        }
    }

    fun start() {
        timer.start()
    }

    fun cancel() {
        timer.cancel()
    }
}
