/*
 * Toggles a video tile between live video and its placeholder image: true hides rl_video and shows
 * iv_default, and false does the reverse.
 */
package com.evvelio.agoralivelib.room

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.evvelio.agoralivelib.R
import app.core.video.item.VideoItem

class VideoVisibilityRunnable(private val item: VideoItem?, private val hideVideo: Boolean) : Runnable {

    override fun run() {
        item?.let {
            it.mView?.let {
                // A null item, a null view or a missing child is skipped silently, and each of the
                // two views is set on its own.
                it.findViewById<FrameLayout>(R.id.rl_video)?.visibility = if (hideVideo) View.GONE else View.VISIBLE
            }
        }
        item?.let {
            it.mView?.let {
                it.findViewById<ImageView>(R.id.iv_default)?.visibility = if (hideVideo) View.VISIBLE else View.GONE
            }
        }
    }

}
