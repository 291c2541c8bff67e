/*
 * Keeps one lazily built EventBus, created on the first synchronized getBus call, and wraps
 * registration and posting around it. Registering and unregistering check isRegistered first, so
 * repeated calls do nothing. Null payloads are dropped, and the sticky flag picks postSticky over
 * post.
 */
package app.store

import org.greenrobot.eventbus.EventBus

object EventBusHolder {

    private var bus: EventBus? = null

    @Synchronized
    fun getBus(): EventBus? {
        if (null == bus) {
            bus = EventBus.builder().build()
        }
        return bus
    }

    fun <T> registerSafely(subscriber: T) {
        if (EventBusHolder.getBus()?.isRegistered(subscriber) == false) {
            EventBusHolder.getBus()?.register(subscriber);
        }
    }

    fun <T : Any> postEvent(payload: T?) {
        dispatchEvent(payload, false)
    }

    fun <T : Any> dispatchEvent(payload: T?, sticky: Boolean) {
        if (null != payload) {
            if (sticky) {
                EventBusHolder.getBus()?.postSticky(payload)
            } else {
                EventBusHolder.getBus()?.post(payload)
            }
        }
    }

    fun <T> unregisterSafely(subscriber: T) {
        if (true == (EventBusHolder.getBus()?.isRegistered(subscriber))) {
            EventBusHolder.getBus()?.unregister(subscriber)
        }
    }
}
