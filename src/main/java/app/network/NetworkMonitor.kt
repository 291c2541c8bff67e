/*
 * Registers one default-network callback for the whole app and passes its events to the listeners
 * as the messages "available" and "lost".
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Watches the default network and tells each listener when it becomes available or is lost.
 */
object NetworkMonitor {

    interface Listener {
        fun onGroupUpdated(msg: String?)
    }

    /**
     * Copy-on-write, so a listener may add or remove listeners during a callback without
     * disturbing the iteration in progress.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()
    private var registered = false

    @Synchronized
    fun register(context: Context) {
        // Later calls return early; the callback is registered with the application context and is
        // never removed here.
        if (registered) return
        registered = true
        val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = listeners.forEach { it.onGroupUpdated("available") }

            override fun onLost(network: Network) = listeners.forEach { it.onGroupUpdated("lost") }
        })
    }

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }
}
