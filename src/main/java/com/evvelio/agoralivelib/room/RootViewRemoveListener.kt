package com.evvelio.agoralivelib.room

import android.widget.RelativeLayout
import com.evvelio.agoralivelib.R
import app.core.video.item.VideoItem
import g.o.a.b
import g.o.a.f_2
import g.o.a.i_2

/**
 * Only the view and activity are used; index, avatarItem, the sizes and listener are accepted but
 * ignored here.
 */
class RootViewRemoveListener(val view: f_2, index: Int, avatarItem: VideoItem, private val activity: YDLiveRoomActivity, widthValue: Int?, heightValue: Int?, private val listener: i_2) : b   {
    /**
     * Removes the view from the included root layout; the other callbacks do nothing.
     */
    override fun a() {
        (activity.getIncludedView(R.id.rl_root) as RelativeLayout).removeView(view)
    }

    override fun b(position: Int, offset: Double) {
    }

    override fun c() {
    }

    override fun onPause() {
    }
}
