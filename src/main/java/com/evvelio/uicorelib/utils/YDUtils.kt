package com.evvelio.uicorelib.utils

import android.app.Application
import android.os.Handler
import android.os.Looper

/**
 * Holds the application and runs work on the main thread.
 */
object YDUtils {
    /**
     * Null until init.
     */
    private var application: Application? = null
    /**
     * Bound to the main looper when this object is first used, from any thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun init(app: Application) {
        application = app
    }

    @JvmStatic
    fun getApplication(): Application? = application

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else mainHandler.post(runnable)
    }
}
