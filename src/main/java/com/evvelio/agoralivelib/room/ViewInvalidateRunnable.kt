/*
 * Invalidates the given view so it is redrawn on the next drawing pass.
 */
package com.evvelio.agoralivelib.room

import android.view.View

class ViewInvalidateRunnable(private val view: View) : Runnable {

    override fun run() {
        view.invalidate()
    }

}
