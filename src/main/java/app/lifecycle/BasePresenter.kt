/*
 * A presenter base that holds its view only weakly through attach and detach, so a destroyed view
 * can be collected. getTarget and view both return that view, or null once it is collected or
 * detached, and the presenter can register itself on the shared event bus.
 */
package app.lifecycle

import app.store.EventBusHolder
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BasePresenter<UIInterface> {
    private var viewRef: Reference<UIInterface>? = null

    fun attach(view: UIInterface){
        viewRef = WeakReference(view)
    }

    fun detach(){
        viewRef?.clear()
        viewRef = null
    }

    fun getTarget(): UIInterface? {
        return viewRef?.get()
    }

    val view: UIInterface?
        get() = viewRef?.get()

    fun registerEventBus(){
        EventBusHolder.registerSafely(this)
    }

    fun onStart(){

    }

    fun unregisterEventBus(){
        EventBusHolder.unregisterSafely(this)
    }

    fun str(){

    }

    fun onStop(){

    }

    fun onResume(){

    }

    fun onPause(){

    }

    fun onDestroy(){

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun defaultEvent(event: String){

    }
}
