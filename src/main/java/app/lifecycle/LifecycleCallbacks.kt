/*
 * Declares callbacks that mirror Activity events (lifecycle, activity results, window focus, new
 * intents), plus getDelegate, which returns another LifecycleCallbacks.
 */
package app.lifecycle

import android.content.Intent

/**
 * Activity生命周期方法接口
 */
interface LifecycleCallbacks {

    fun onResume()

    fun onPause()

    fun onStart()

    fun onStop()

    fun onDestroy()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onWindowFocusChanged(hasFocus: Boolean)

    fun onNewIntent(intent: Intent)

    fun getDelegate(): LifecycleCallbacks

}
