/*
 * Invalidates the given view, the same effect as ViewInvalidateRunnable.
 */
package com.evvelio.agoralivelib.room

import android.view.View

class ViewRefreshRunnable(private val view: View) : Runnable {
    override fun run() {
        view.invalidate()
    }

}
