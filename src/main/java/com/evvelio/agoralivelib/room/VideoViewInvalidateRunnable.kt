/*
 * Redraws a video item's view; the activity, messageAvatar and flag arguments play no part.
 */
package com.evvelio.agoralivelib.room

import app.core.video.item.VideoItem

class VideoViewInvalidateRunnable(private val item: VideoItem, private val activity: YDLiveRoomActivity, messageAvatar: RtmMessageAvatarEntity, flag: Boolean) : Runnable {

    override fun run() {
        item.mView.invalidate()
    }

}
