package com.evvelio.uicorelib.baseview

import android.app.FragmentManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import d.k.a.x

import ui.base.lifecycle.host.LifecycleListener
import ui.base.lifecycle.host.HostEnvConfig
import ui.base.lifecycle.host.ActivityHelper
import ui.base.lifecycle.host.LifecycleDispatcher

import k.a.a.d_2
import k.a.a.b

abstract class SupportActivity : AppCompatActivity(), b, HostEnvConfig {

    private val lifecycleDispatcher = LifecycleDispatcher()

    val handler = Handler()

    private val activityHelper = ActivityHelper(this)

    private val activityDelegate = d_2(this)

    private var destroyed = false

    // Forwards the result to every active fragment, recursing into child fragment managers
    open fun dispatchActivityResult(
        fragmentManager: androidx.fragment.app.FragmentManager?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // A null manager does nothing; each fragment gets the result before its own children,
        // depth first, so nested fragments receive it too.
        fragmentManager?.let {
            val fragments = x.a(it)
            if (fragments != null && fragments.size > 0) {
                val size = fragments.size
                for (i in 0 until size) {
                    val fragment = fragments[i] as Fragment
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

    override fun i(): k.a.a.h.b {
        return activityDelegate.l()
    }

    override fun j1(): k.a.a.h.b {
        return activityDelegate.f()
    }

    override fun o(): d_2 {
        return activityDelegate
    }

    override fun getFragmentManager(): FragmentManager {
        return super.getFragmentManager()
    }

    override fun addLifecycleListener(observer: LifecycleListener) {
        lifecycleDispatcher.addLifecycleListener(observer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate so the delegate sees the restored state bundle, which is null
        // on a first launch.
        activityDelegate.k(savedInstanceState)
        g.b.a.a.c.a.c().e(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        activityDelegate.n(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lifecycleDispatcher.onActivityResult(requestCode, resultCode, data)
        dispatchActivityResult(supportFragmentManager, requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        lifecycleDispatcher.onNewIntent(intent)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The delegate gets the touch first; the framework dispatch runs only when it returns
        // false.
        return activityDelegate.d(ev)
                || super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        // The framework's back handling is not called; the delegate decides what back does.
        activityDelegate.i()
    }

    override fun h() {
        activityDelegate.j()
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
        // When finishing, teardown runs here, before onDestroy; the destroyed flag keeps it from
        // running twice.
        if (!destroyed && isFinishing) {
            release()
        }
    }

    override fun onStop() {
        super.onStop()
        lifecycleDispatcher.onStop()
    }

    override fun onDestroy() {
        // Covers destruction without a prior finishing pause, such as a configuration change.
        if (!destroyed) {
            release()
        }
        super.onDestroy()
    }

    open fun release() {
        // Idempotent: onPause and onDestroy can both reach this, so the flag guards a second
        // teardown.
        if (!destroyed) {
            destroyed = true
            activityDelegate.m()
            activityHelper.destroy()
            lifecycleDispatcher.onDestroy()
            // Null clears every pending callback and message on this handler, so none can run
            // against a released activity.
            handler.removeCallbacksAndMessages(null)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        lifecycleDispatcher.onWindowFocusChanged(hasFocus)
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // Copies the base context's current configuration over the override before it is applied.
        overrideConfiguration?.run {
            setTo(baseContext.resources.getConfiguration())
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped before the framework attaches it, so resources resolve
        // through the wrapped context.
        super.attachBaseContext(g.k.a.a.a.b.b(newBase))
    }

}
