package app.store

import o.b.a.c_2

object EventBusHolder {

    /**
     * Created lazily on first access; getBus is synchronized so concurrent callers share one
     * instance.
     */
    private var bus: c_2? = null

    @Synchronized
    fun getBus(): c_2? {
        if (null == bus) {
            bus = c_2.b().a()
        }
        return bus
    }

    fun <T> registerSafely(subscriber: T) {
        // Registers only when the subscriber is known to be unregistered; registering twice is
        // avoided.
        if (EventBusHolder.getBus()?.j(subscriber) == false) {
            EventBusHolder.getBus()?.q(subscriber);
        }
    }

    fun <T : Any> postEvent(payload: T?) {
        val sticky = false
        dispatchEvent(payload, sticky)
    }

    fun <T : Any> dispatchEvent(payload: T?, sticky: Boolean) {
        // A null payload is dropped silently and nothing is posted.
        if (null != payload) {
            if (sticky) {
                EventBusHolder.getBus()?.o(payload)
            } else {
                EventBusHolder.getBus()?.l(payload)
            }
        }
    }

    fun <T> unregisterSafely(subscriber: T) {
        // Unregisters only if currently registered, so calling this twice is harmless.
        if (true == (EventBusHolder.getBus()?.j(subscriber))) {
            EventBusHolder.getBus()?.s(subscriber)
        }
    }
}
