/*
 * Queues tasks onto the main thread through one Handler bound to the main Looper.
 */
package app.base.core.thread

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(task: Runnable) {
        handler.post(task)
    }
}
