/*
 * Toggles playback of a video or audio board when its play control is clicked. It finds the
 * board's `VideoView` through `boardViewMap` and swaps the `iv_play` icon. It then sends an
 * `onvideochanged` or `onaudiochanged` event with the board id, user id and "pause" or "play"
 * through `boardManager`. For audio, it sets the RTC playback signal volume to 100 on pause and 3
 * on play. Clicks do nothing when the board is not operable or the child is of any other type.
 */
package app.whiteboard

import android.view.View
import android.widget.ImageView
import app.user.UserSession
import com.evvelio.whiteboardlib.R
import com.evvelio.whiteboardlib.entity.BoardEntity
import xyz.doikki.videoplayer.player.VideoView
import com.herewhite.sdk.domain.AkkoEvent

class PlayToggleClickListener(private val container: View, private val fragment: WhiteBoardFragment, private val entity: BoardEntity, private val extraView: View) : View.OnClickListener {
    override fun onClick(v: View) {
        if(!fragment.operable){
            return
        }
        if (entity.childType == "video" || entity.childType == "audio") {
            // The view is looked up inside the board's own whiteboard view and may be null if the
            // board is not in the map.
            val view = fragment.boardViewMap.get(entity.id)?.whiteboardView?.findViewById<VideoView?>(R.id.vv_video)
            // There are three cases: a playing view pauses, a finished one replays from the start,
            // and anything else starts, including a null view.
            if (view != null && view.isPlaying) {
                container.findViewById<ImageView>(R.id.iv_play)
                    .setImageResource(R.drawable.play_icon)
                view.pause()
                val map = HashMap<String, Any>()
                map["boardId"] = entity.id
                // This throws if the current session has no user id.
                map["userId"] = UserSession.acquire().userBean.id!!
                map["type"] = "pause"
                val event = AkkoEvent(if (entity.childType == "video") "onvideochanged" else "onaudiochanged", map)
                fragment.boardManager.dispatchEvent(event)
                if (entity.childType == "audio") {
                    val engine = fragment.rtcEngine
                    engine?.adjustPlaybackSignalVolume(100)
                }
            } else if (view != null && view.getCurrentPlayState() == VideoView.STATE_PLAYBACK_COMPLETED) {
                // A completed playback is replayed rather than started, so it runs again from the
                // beginning.
                container.findViewById<ImageView>(R.id.iv_play)
                    .setImageResource(R.drawable.pause_icon)
                view.replay(true)
                val map = HashMap<String, Any>()
                map["boardId"] = entity.id
                map["userId"] = UserSession.acquire().userBean.id!!
                map["type"] = "play"
                val event = AkkoEvent(if (entity.childType == "video") "onvideochanged" else "onaudiochanged", map)
                fragment.boardManager.dispatchEvent(event)
                if (entity.childType == "audio") {
                    val engine = fragment.rtcEngine
                    engine?.adjustPlaybackSignalVolume(3)
                }
            } else {
                // When `view` is null, the icon still changes and the "play" event is still sent,
                // even though nothing starts locally.
                container.findViewById<ImageView>(R.id.iv_play)
                    .setImageResource(R.drawable.pause_icon)
                view?.start()
                val map = HashMap<String, Any>()
                map["boardId"] = entity.id
                map["userId"] = UserSession.acquire().userBean.id!!
                map["type"] = "play"
                val event = AkkoEvent(if (entity.childType == "video") "onvideochanged" else "onaudiochanged", map)
                fragment.boardManager.dispatchEvent(event)
                if (entity.childType == "audio") {
                    val engine = fragment.rtcEngine
                    engine?.adjustPlaybackSignalVolume(3)
                }
            }
        }
    }
}
