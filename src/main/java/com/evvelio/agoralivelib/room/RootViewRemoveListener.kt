package com.evvelio.agoralivelib.room

import android.widget.RelativeLayout
import com.evvelio.agoralivelib.R
import app.core.video.item.VideoItem
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity

/**
 * Only the view and activity are used; index, avatarItem, the visible range and animation are
 * accepted but ignored here.
 */
class RootViewRemoveListener(val view: SVGAImageView, index: Int, avatarItem: VideoItem, private val activity: YDLiveRoomActivity, firstVisibleItem: Int?, lastVisibleItem: Int?, private val animation: SVGAVideoEntity) : SVGACallback   {
    /**
     * Removes the view from the included root layout; the other callbacks do nothing.
     */
    override fun onFinished() {
        (activity.findCachedViewById(R.id.rl_root) as RelativeLayout).removeView(view)
    }

    override fun onStep(position: Int, offset: Double) {
    }

    override fun onRepeat() {
    }

    override fun onPause() {
    }
}
