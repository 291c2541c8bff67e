package com.evvelio.agoralivelib.room

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.AppConfigHolder
import app.core.common.network.NetworkMonitor
import app.prefs.AppPrefs
import app.prefs.LogUtil
import app.core.common.util.PrefsListener
import app.dialog.TipCallback
import app.liveroom.api.RoomApi
import app.liveroom.api.RoomCallback
import app.room.member.RoomGroupPopup
import app.core.live.video.UserVideoView
import app.rtc.events.RtcEventCallback
import app.ui.ToastUtils
import app.whiteboard.WhiteBoardFragment
import app.whiteboard.dialog.SettingPopup
import com.alibaba.android.arouter.facade.annotation.Route
import com.evvelio.agoralivelib.R
import com.evvelio.common.baseview.BaseActivity
import com.evvelio.common.entity.AppConfigEntity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.RoomUserEntity
import com.evvelio.whiteboardlib.wedget.CustomSeekBarView
import com.evvelio.whiteboardlib.wedget.appliance.ApplianceToolsView
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorPicker
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorView
import com.google.gson.Gson

/**
 * Activity for a live room, reached through the ARouter path below; it receives RTC, whiteboard,
 * preference, dialog, network, room and member-popup callbacks.
 */
@Route(path = "/agoralivelib/YDLiveRoomActivity")
class YDLiveRoomActivity : BaseActivity(), RtcEventCallback, ApplianceToolsView.ApplianceListener,
    ColorView.ColorSelectListener, SettingPopup.SettingListener, CustomSeekBarView.SeekListener,
    WhiteBoardFragment.WhiteBoardListener, PrefsListener.Callback, TipCallback, ColorPicker.ValueListener,
    NetworkMonitor.Listener, RoomCallback, RoomGroupPopup.Callback {
    private var appConfig: AppConfigEntity? = null
    private var roomApi: RoomApi? = null
    private var applianceState = WhiteBoardFragment()
    private var localUser: RoomUserEntity? = null
    private val userViewMap = HashMap<Int, UserVideoView>()
    private var whiteboardHeight = 0
    private var whiteboardWidth = 0
    private var dragX = 0f
    private var isCameraOn = false
    private var joinRoomInfo: JoinRoomResEntity? = null
    private var lastState = 0
    private var demotionEndTime: Long = 0
    private var canManage = false
    private var dialogShowing = false
    private var logTag: String? = null

    companion object

    /**
     * Reads the shared app config once. If no config exists yet, nothing here changes.
     */
    fun loadRoomConfig() {
        var config = AppConfigHolder.getInstance().getAppConfig()
        if (config != null) {
            LogUtil.info("AGORA_LIVE", logTag, "setRoomConfig: $config")
            // Bails out before storing anything, so a finished activity never schedules a demotion
            // check or touches the whiteboard.
            if (isDestroyed) {
                return
            }
            appConfig = config
            var demotionConfig = config.demotionConfigDTO
            if (demotionConfig != null) {
                if (demotionConfig.demotionSwitch) {
                    scheduleDemotionCheck(demotionConfig.demotionInterval?.toLong())
                }
            }
            // The key joins class code and uid; if joinRoomInfo is null, the literal "null"
            // becomes part of the key. A missing demotion config stores true, matching the default
            // in onBanChanged.
            AppPrefs.putBoolean(
                "show_or_hide${joinRoomInfo?.classCode}${getRepository().mUid}",
                config.demotionConfigDTO?.demotionSwitch ?: true
            )
            // A null or absent autoResourceCompress turns compression off.
            applianceState.setCompressEnabled(
                config.roomConfigDTO?.autoResourceCompress == true
            )
        }
    }

    /**
     * The lock covers only posting the work; the view updates run later on the UI thread, outside
     * it.
     */
    @Synchronized
    override fun onBanChanged(ban: Boolean) {
        // Skipped only when the demotion switch is explicitly off
        if (appConfig?.demotionConfigDTO?.demotionSwitch != false) {
            runOnUiThread {
                discussing = ban
                for (map in videoViewMap) {
                    var userView = map.value
                    if (ban) {
                        // The host and the local user are never changed while a ban is active.
                        if (userView.mRoomUserInfo.role != "HOST" && userView.mRoomUserInfo.id != messageHelper.mUid.toString()) {
                            // While banned, users in pendingViews have their video muted and the
                            // close status shown. Everyone else is shown and unmuted.
                            if (pendingViews.contains(userView)) {
                                // Throws if the user id is null or not numeric.
                                rtmPresenter.muteRemoteVideoStream(
                                    userView.mRoomUserInfo.id!!.toInt(),
                                    true
                                )
                                userView.mView.findViewById<TextView>(R.id.tv_close_status).visibility =
                                    View.VISIBLE
                                userView.mView.findViewById<FrameLayout>(R.id.rl_video).visibility =
                                    View.GONE
                                userView.mView.findViewById<ImageView>(R.id.iv_default).visibility =
                                    View.GONE
                            } else {
                                userView.mView.findViewById<TextView>(R.id.tv_close_status).visibility =
                                    View.GONE
                                userView.mView.findViewById<ImageView>(R.id.iv_default).visibility =
                                    View.GONE
                                userView.mView.findViewById<FrameLayout>(R.id.rl_video).visibility =
                                    View.VISIBLE
                                rtmPresenter.muteRemoteVideoStream(
                                    userView.mRoomUserInfo.id!!.toInt(),
                                    false
                                )
                            }
                        }
                    } else {
                        // Lifting the ban hides the close status on every tile, the host's
                        // included.
                        userView.mView.findViewById<TextView>(R.id.tv_close_status).visibility =
                            View.GONE
                        if (userView.mRoomUserInfo.role != "HOST" && userView.mRoomUserInfo.id != messageHelper.mUid.toString()) {
                            rtmPresenter.muteRemoteVideoStream(userView.mRoomUserInfo.id!!.toInt(), false)
                        }
                        if (userView.mRoomUserInfo.role == "HOST") {
                            if (!userView.mRoomUserInfo.closedVideo) {
                                userView.mView.findViewById<FrameLayout>(R.id.rl_video).visibility =
                                    View.VISIBLE
                                userView.mView.findViewById<ImageView>(R.id.iv_default).visibility =
                                    View.GONE
                            } else {
                                userView.mView.findViewById<FrameLayout>(R.id.rl_video).visibility =
                                    View.GONE
                                userView.mView.findViewById<ImageView>(R.id.iv_default).visibility =
                                    View.VISIBLE
                            }
                        } else {
                            // In all four branches the video shows exactly when the user's
                            // closedVideo is false; the room flag never changes the result. If
                            // joinRoomInfo is null, the tile is left as it is.
                            val roomInfo = joinRoomInfo
                            if (roomInfo != null && roomInfo.closedVideo && userView.mRoomUserInfo.closedVideo) {
                                userView.mView.findViewById<FrameLayout>(R.id.rl_video).visibility =
                                    View.GONE
                                userView.mView.findViewById<ImageView>(R.id.iv_default).visibility =
                                    View.VISIBLE
                            } else if (roomInfo != null && roomInfo.closedVideo && !userView.mRoomUserInfo.closedVideo) {
                                userView.mView.findViewById<FrameLayout>(R.id.rl_video).visibility =
                                    View.VISIBLE
                                userView.mView.findViewById<ImageView>(R.id.iv_default).visibility =
                                    View.GONE
                            } else if (roomInfo != null && !roomInfo.closedVideo && userView.mRoomUserInfo.closedVideo) {
                                userView.mView.findViewById<FrameLayout>(R.id.rl_video).visibility =
                                    View.GONE
                                userView.mView.findViewById<ImageView>(R.id.iv_default).visibility =
                                    View.VISIBLE
                            } else if (roomInfo != null && !roomInfo.closedVideo && !userView.mRoomUserInfo.closedVideo) {
                                userView.mView.findViewById<FrameLayout>(R.id.rl_video).visibility =
                                    View.VISIBLE
                                userView.mView.findViewById<ImageView>(R.id.iv_default).visibility =
                                    View.GONE
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A state of true means closed or muted. The local engine and localUser change, and the room
     * is told, even when no view exists for userId.
     */
    fun changeUserMedia(userId: Int, state: Boolean, isVideo: Boolean) {
        if (isVideo) {
            // May be null; the runnable then receives null.
            var userView = userViewMap[userId]
            userView?.mRoomUserInfo?.closedVideo = state
            controller.muteVideo(state)
            localUser?.closedVideo = state
            var runnable = VideoViewUpdateRunnable(userView, state)
            runOnUiThread(runnable)
            var userIds = arrayListOf(userId.toString())
            var message = RtmMessageMediaEntity(userIds, "changeVideo", state, false)
            var json = Gson().toJson(message)
            configProvider.sendMessage(
                "change-audio-video",
                json.toByteArray(Charsets.UTF_8),
                canManage
            )
        } else {
            var userView = userViewMap[userId]
            if (userView != null) {
                userView.mRoomUserInfo.mute = state
                runOnUiThread {
                    if (state) {
                        userView.mView.findViewById<ImageView>(R.id.iv_audio)
                            .setImageResource(R.drawable.audio_close_icon)
                    } else {
                        userView.mView.findViewById<ImageView>(R.id.iv_audio)
                            .setImageResource(R.drawable.audio_icon)
                    }
                }
            }
            localUser?.mute = state
            controller.muteAudio(state)
            var userIds = arrayListOf(userId.toString())
            var message = RtmMessageMediaEntity(userIds, "changeAudio", state, false)
            configProvider.sendMessage(
                "change-audio-video",
                Gson().toJson(message).toByteArray(Charsets.UTF_8),
                canManage
            )
        }
    }

    /**
     * A non-null message is a leave notice. It acts only when its id equals the local uid, and it
     * throws if the id is not numeric.
     */
    override fun onMessage(message: String?) {
        if (message != null) {
            var entity = Gson().fromJson(message, RtmMessageLeaveEntity::class.java)
            if (entity.id.toInt() != getRepository().mUid) {
                return
            }
            if (entity.banEnter) {
                ToastUtils.showString(getString(R.string.live_force_out_room))
            } else {
                ToastUtils.showString(getString(R.string.live_out_room))
            }
            finish()
            return
        }
        // Without a message, the local user leaves and the room is told so
        roomApi?.updateUser()
        if (dialogShowing) {
            return
        }
        var entity =
            PeoEntity("leave", ObjEntity(getRepository().mUserName, getRepository().mUid.toString()))
        var message = Gson().toJson(entity)
        // toByteArray() with no argument encodes as UTF-8, the same as the explicit charset used
        // for media messages.
        configProvider.sendMessage("peo-in-out", message.toByteArray(), canManage)
    }

    /**
     * Sizes each tile from the whiteboard area using integer division. For example, 5 videos on a
     * 1000×600 board become 3 per row at 333×300. With 7 videos they become 333×200. An empty list
     * does nothing.
     */
    fun layoutVideoViews(list: ArrayList<UserVideoView>) {
        // Tiles per row, by number of videos
        var count =
            when (list.size) {
                1 -> 1
                in 2..4 -> 2
                in 5..9 -> 3
                else -> 4
            }
        for (videoView in list) {
            var rtcLayoutParam =
                videoView.mView.findViewById<FrameLayout>(R.id.rl_video).layoutParams
            var layoutParams: RelativeLayout.LayoutParams
            // One or two videos take the full height.
            if (list.size <= 2) {
                layoutParams = RelativeLayout.LayoutParams(whiteboardWidth / count, whiteboardHeight)
                rtcLayoutParam.height = whiteboardHeight
            } else if (list.size <= 6) {
                layoutParams =
                    RelativeLayout.LayoutParams(whiteboardWidth / count, whiteboardHeight / 2)
                rtcLayoutParam.height = whiteboardHeight / 2
            } else {
                // With 10 or more videos the grid is 4×4 cells, so tiles past 16 still get a
                // quarter of the height.
                layoutParams =
                    RelativeLayout.LayoutParams(whiteboardWidth / count, whiteboardHeight / count)
                rtcLayoutParam.height = whiteboardHeight / count
            }
            videoView.mView.layoutParams = layoutParams
            rtcLayoutParam.width = whiteboardWidth / count
            videoView.mView.findViewById<FrameLayout>(R.id.rl_video).layoutParams = rtcLayoutParam
            videoView.mView.findViewById<ImageView>(R.id.iv_default).layoutParams =
                RelativeLayout.LayoutParams(rtcLayoutParam.width, rtcLayoutParam.height)
            // Waits 200 ms so the avatar is invalidated after the new layout params apply.
            videoView.mView.postDelayed(AvatarViewInvalidateRunnable(videoView), 200)
        }
    }

    /**
     * A null watchId is ignored, and only ids 0 and 1 have any effect.
     */
    override fun onVideoPositionChanged(watchId: Int?, position: Int) {
        watchId?.let {
            // With the camera off, only the position is remembered.
            if (!isCameraOn) {
                if (it == 0 || it == 1) {
                    lastState = position
                }
            } else {
                if (isDestroyed) {
                    return
                }
                // A demotionEndTime of 0 means no end is set. Once a set end has passed, remote
                // video is no longer added.
                if (demotionEndTime > 0 && System.currentTimeMillis() > demotionEndTime) {
                    return
                }
                if (it == 0 || it == 1) {
                    addRemoteVideo(position)
                }
            }
        }
    }
}
