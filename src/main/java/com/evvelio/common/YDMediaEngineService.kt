/*
 * A service that calls AppContext.startWorker every two seconds on a Timer thread for as long as
 * it runs. Each start command replaces the timer, and destroying the service cancels it. Its
 * context is wrapped by MultiLanguage so resources follow the chosen language.
 */
package com.evvelio.common

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.core.AppContext
import com.github.jokar.multilanguages.library.MultiLanguage
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class YDMediaEngineService : Service() {
    /**
     * Each bind creates a new LocalBinder, which has no members, so clients get only the
     * connection.
     */
    private var binder: IBinder? = null
    private var timer: Timer? = null

    /**
     * Runs on the Timer's background thread, not the main thread.
     */
    class EngineTickTask : TimerTask() {
        override fun run() {
            AppContext.startWorker()
        }
    }

    inner class LocalBinder : Binder()


    override fun onBind(intent: Intent?): IBinder? {
        binder = LocalBinder()
        return binder
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops later ticks; a tick that is already running finishes.
        if (timer != null) timer!!.cancel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start command cancels the previous timer and makes a new one.
        timer?.cancel()
        timer = Timer()
        if (timer != null) {
            // Date() makes the first tick run at once. After that it runs every 2000 ms, measured
            // from when the previous run started.
            timer!!.schedule(EngineTickTask(), Date(), 2000)
        }
        // START_STICKY asks the system to recreate the service if it kills it, so the ticks
        // resume.
        return START_STICKY
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MultiLanguage.setLocal(newBase))
    }
}
