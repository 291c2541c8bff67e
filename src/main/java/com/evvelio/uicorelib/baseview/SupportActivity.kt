/*
 * Base activity that passes fragment-stack work (animators, back presses, touch dispatch) to a
 * SupportActivityDelegate and repeats lifecycle events to a FragmentDelegate, whose listener is
 * set through setLifecycleListener. On creation it runs ARouter injection, and attachBaseContext
 * wraps the incoming context with MultiLanguage.setLocal. Activity results go first to the
 * dispatcher, then down the whole tree of active fragments. Teardown runs once, through release,
 * called from onPause when the activity is finishing or else from onDestroy.
 */
package com.evvelio.uicorelib.baseview

import android.app.FragmentManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent

import androidx.appcompat.app.AppCompatActivity

import androidx.fragment.app.FragmentationMagician

import app.lifecycle.LifecycleCallbacks
import app.lifecycle.LifecycleRegistrar
import ui.base.lifecycle.host.ActivityHelper
import app.lifecycle.FragmentDelegate

import com.alibaba.android.arouter.launcher.ARouter
import com.github.jokar.multilanguages.library.MultiLanguage
import me.yokeyword.fragmentation.SupportActivityDelegate
import me.yokeyword.fragmentation.ISupportActivity
import me.yokeyword.fragmentation.anim.FragmentAnimator

abstract class SupportActivity : AppCompatActivity(), ISupportActivity, LifecycleRegistrar {

    private val lifecycleDispatcher = FragmentDelegate()

    /**
     * release clears every pending callback and message on this handler, so work posted through it
     * does not run after teardown.
     */
    val handler = Handler()

    private val activityHelper = ActivityHelper(this)

    private val activityDelegate = SupportActivityDelegate(this)

    /**
     * Set only inside release; it keeps teardown to a single run even though both onPause and
     * onDestroy can reach it.
     */
    private var destroyed = false

    // Forwards the result to every active fragment, recursing into child fragment managers
    open fun dispatchActivityResult(
        fragmentManager: androidx.fragment.app.FragmentManager?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // A null manager dispatches nothing, and null entries in the active list are skipped. For
        // fragment A hosting child B, A receives the result first, then B through A's
        // childFragmentManager.
        fragmentManager?.let {
            val fragments = FragmentationMagician.getActiveFragments(it)
            if (fragments != null && fragments.size > 0) {
                val size = fragments.size
                for (i in 0 until size) {
                    val fragment = fragments[i]
                    fragment?.run {
                        onActivityResult(requestCode, resultCode, data)
                        dispatchActivityResult(
                            childFragmentManager,
                            requestCode,
                            resultCode,
                            data
                        )
                    }
                }
            }
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return activityDelegate.onCreateFragmentAnimator()
    }

    override fun getFragmentAnimator(): FragmentAnimator {
        return activityDelegate.getFragmentAnimator()
    }

    override fun getSupportDelegate(): SupportActivityDelegate {
        return activityDelegate
    }

    override fun getFragmentManager(): FragmentManager {
        return super.getFragmentManager()
    }

    override fun setLifecycleListener(observer: LifecycleCallbacks) {
        lifecycleDispatcher.setLifecycleListener(observer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityDelegate.onCreate(savedInstanceState)
        // Injection runs after both the framework and the delegate have finished their own
        // onCreate.
        ARouter.getInstance().inject(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        activityDelegate.onPostCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lifecycleDispatcher.onActivityResult(requestCode, resultCode, data)
        // The lifecycle dispatcher hears the result before any fragment does.
        dispatchActivityResult(supportFragmentManager, requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        lifecycleDispatcher.onNewIntent(intent)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The delegate gets the event first, and if it returns true, super is never called, so the
        // window's views do not receive it.
        return activityDelegate.dispatchTouchEvent(ev)
                || super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so the delegate alone decides what a back press does.
        activityDelegate.onBackPressed()
    }

    override fun onBackPressedSupport() {
        activityDelegate.onBackPressedSupport()
    }

    override fun onStart() {
        super.onStart()
        lifecycleDispatcher.onStart()
    }

    override fun onResume() {
        super.onResume()
        lifecycleDispatcher.onResume()
    }

    override fun onPause() {
        super.onPause()
        lifecycleDispatcher.onPause()
        // When finishing, resources are freed at pause rather than waiting for onDestroy, and the
        // flag stops a second run later.
        if (!destroyed && isFinishing) {
            release()
        }
    }

    override fun onStop() {
        super.onStop()
        lifecycleDispatcher.onStop()
    }

    override fun onDestroy() {
        if (!destroyed) {
            // release runs before super.onDestroy, so the delegates are torn down while the
            // activity is still alive.
            release()
        }
        super.onDestroy()
    }

    /**
     * An override that does not call this version skips setting the flag and every delegate
     * teardown.
     */
    open fun release() {
        if (!destroyed) {
            destroyed = true
            activityDelegate.onDestroy()
            activityHelper.destroy()
            lifecycleDispatcher.onDestroy()
            handler.removeCallbacksAndMessages(null)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        lifecycleDispatcher.onWindowFocusChanged(hasFocus)
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        overrideConfiguration?.run {
            // setTo copies the base context's current configuration over whatever the override
            // held before it is applied.
            setTo(baseContext.resources.getConfiguration())
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(MultiLanguage.setLocal(newBase))
    }

}
