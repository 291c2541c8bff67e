package app.lifecycle

import android.content.Intent

/**
 * Forwards the host's lifecycle to the callbacks registered with it (views inflated by the host);
 * they are dropped once the host's view or the host itself is destroyed.
 */
class FragmentDelegate : LifecycleRegistrar {
    private val callbacks = ArrayList<LifecycleCallbacks>()

    override fun setLifecycleListener(listener: LifecycleCallbacks) {
        // A listener registered twice still gets each event once.
        if (!callbacks.contains(listener)) callbacks.add(listener)
    }

    fun onCreate() {}

    /**
     * Runs over a copy, so a callback may register another without a
     * ConcurrentModificationException. The new one hears from the next event.
     */
    fun onStart() = callbacks.toList().forEach { it.onStart() }

    fun onResume() = callbacks.toList().forEach { it.onResume() }

    fun onPause() = callbacks.toList().forEach { it.onPause() }

    fun onStop() = callbacks.toList().forEach { it.onStop() }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        callbacks.toList().forEach { it.onActivityResult(requestCode, resultCode, data) }

    fun onNewIntent(intent: Intent?) {
        if (intent != null) callbacks.toList().forEach { it.onNewIntent(intent) }
    }

    fun onWindowFocusChanged(hasFocus: Boolean) = callbacks.toList().forEach { it.onWindowFocusChanged(hasFocus) }

    /**
     * Destroying the view drops every callback, so they must register again for a new view.
     */
    fun onDestroyView() = onDestroy()

    fun onDestroy() {
        val all = callbacks.toList()
        // Cleared before the callbacks run, so each hears onDestroy once even if destruction is
        // reported again during it.
        callbacks.clear()
        all.forEach { it.onDestroy() }
    }
}
