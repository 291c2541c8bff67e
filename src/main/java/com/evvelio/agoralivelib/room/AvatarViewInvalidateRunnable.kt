/*
 * Requests a redraw of a video item's view when the runnable is run.
 */
package com.evvelio.agoralivelib.room

import app.core.video.item.VideoItem

class AvatarViewInvalidateRunnable(private val item: VideoItem) : Runnable {

    override fun run() {
        item.mView.invalidate()
    }

}
