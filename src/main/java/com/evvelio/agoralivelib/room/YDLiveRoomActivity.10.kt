package com.evvelio.agoralivelib.room

import android.view.View
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.dialog.TipCallback
import app.liveroom.api.RoomCallback
import app.liveroom.api.VideoAdapter
import app.network.NetworkMonitor
import app.prefs.LogUtil
import app.prefs.PrefsListener
import app.room.item.VideoItem
import app.room.member.RoomGroupPopup
import app.rtc.events.RtcEventCallback
import app.ui.ToastUtils
import app.whiteboard.WhiteBoardFragment
import app.whiteboard.answer.AnswerAdapter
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
 * ARouter navigates to this screen by this path.
 */
@Route(path = "/agoralivelib/YDLiveRoomActivity")
class YDLiveRoomActivity : BaseActivity(), RtcEventCallback, ApplianceToolsView.ApplianceListener, ColorView.ColorSelectListener, SettingPopup.Listener, CustomSeekBarView.SeekListener, WhiteBoardFragment.WhiteBoardListener, PrefsListener, TipCallback, ColorPicker.ValueListener, NetworkMonitor.Listener, RoomCallback, RoomGroupPopup.Callback {
    @JvmField
    var joinRoomInfo: JoinRoomResEntity? = null

    /**
     * 房间控制
     */
    @JvmField
    var roomController: SettingPopup? = null

    @JvmField
    var dialogShowing = false

    /**
     * 本地信息
     */
    @JvmField
    var localUser: RoomUserEntity? = null

    @JvmField
    var avatarContainer: RecyclerView? = null
    @JvmField
    var adapter: VideoAdapter? = null
    @JvmField
    var mediaManager: AnswerAdapter? = null

    @JvmField
    var isLandscape = false

    @JvmField
    var handsUpLayout: RelativeLayout? = null
    @JvmField
    var appConfig: AppConfigEntity? = null
    @JvmField
    var videoAdapter: VideoAdapter? = null

    @JvmField
    var activeUsers = ArrayList<VideoItem>()

    /**
     * uid 对应的 VideoItem
     */
    @JvmField
    var userViewMap = HashMap<Int, VideoItem>()

    /**
     * Must be assigned before removeAllAvatars runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var hiddenVideoList: ArrayList<VideoItem>

    /**
     * 白板控制
     */
    @JvmField
    var applianceState = WhiteBoardFragment()
    /**
     * Must be set before any RTC callback arrives, because onUserStateChanged logs with it before
     * checking isDestroyed.
     */
    lateinit var logTag: String

    companion object {
    }

    fun startClass(message: String) {
        (findCachedViewById(R.id.ll_handsup) as LinearLayout).visibility = if (dialogShowing) View.GONE else View.VISIBLE
        handsUpLayout?.visibility = View.GONE
        val messageEntity = Gson().fromJson(message, RtmClassStartEntity::class.java)
        applianceState.hideFileButton()
        // The !! requires joinRoomInfo, its rtwUuid and rtwUserToken to be non-null; otherwise
        // this throws NullPointerException before the check below runs.
        applianceState.joinBoardWithDefaults(mRepository.mUid.toString(), joinRoomInfo?.rtwUuid!!, joinRoomInfo?.rtwUserToken!!, null, joinRoomInfo!!.scale)
        if (joinRoomInfo != null) {
            (findCachedViewById(R.id.cm_time) as Chronometer).base = messageEntity.startTime
            (findCachedViewById(R.id.cm_time) as Chronometer).start()
        }
    }

    override fun onUserStateChanged(roomUserEntity: RoomUserEntity, state: Int) {
        LogUtil.log("AGORA_LIVE", logTag, "getUserInfo:$roomUserEntity")
        // Once the activity is destroyed, the update is dropped. runOnUiThread runs the runnable
        // at once when already on the main thread, and posts it otherwise.
        if (isDestroyed) return
        runOnUiThread(UserStateUpdateRunnable(roomUserEntity, this, roomUserEntity, state))
    }

    /**
     * 处理全体或指定用户的音视频开关消息
     */
    fun handleMediaMessage(message: String) {
        val mediaEntity = Gson().fromJson(message, RtmMessageMediaEntity::class.java)
        if (mediaEntity.isAll) {
            if ("changeAudio" == mediaEntity.type) {
                if (mediaEntity.value) ToastUtils.showString(getString(R.string.live_ban_voice_tip))
                else ToastUtils.showString(getString(R.string.live_cancel_ban_voice_tip))
                joinRoomInfo?.mute = mediaEntity.value
                roomController?.setJoinRoom(joinRoomInfo)
                for (item in userViewMap) {
                    // Remote streams are only re-enabled in this loop: when value is true the call
                    // is skipped and nothing is muted remotely.
                    if (!mediaEntity.value) controller.muteRemoteAudioStream(item.key, mediaEntity.value)
                    // HOST entries keep their own mute state and icon whatever the broadcast says.
                    if (item.value.mRoomUserInfo?.role != "HOST") {
                        // A null mavatarAlwaysShow counts as "always show" here, so the local
                        // user's entry stays untouched unless the config is explicitly false.
                        if (item.value.mUid == mRepository.mUid && !(localUser?.onStage ?: false) && appConfig?.roomConfigDTO?.mavatarAlwaysShow != false) continue
                        item.value.mRoomUserInfo?.mute = mediaEntity.value
                        if (mediaEntity.value) item.value.mView.findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_close_icon)
                        else item.value.mView.findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_icon)
                    }
                }
                controller.muteLocalAudioStream(mediaEntity.value)
            } else if ("changeVideo" == mediaEntity.type) {
                if (mediaEntity.value) ToastUtils.showString(getString(R.string.live_ban_camera_tip))
                else ToastUtils.showString(getString(R.string.live_cancel_ban_camera_tip))
                controller.muteLocalVideoStream(mediaEntity.value)
                joinRoomInfo?.closedVideo = mediaEntity.value
                roomController?.setJoinRoom(joinRoomInfo)
                for (item in userViewMap) {
                    if (!mediaEntity.value) controller.muteRemoteVideoStream(item.key, mediaEntity.value)
                    if (item.value.mRoomUserInfo?.role != "HOST") {
                        if (item.value.mUid == mRepository.mUid && !(localUser?.onStage ?: false) && appConfig?.roomConfigDTO?.mavatarAlwaysShow != false) continue
                        item.value.mRoomUserInfo?.closedVideo = mediaEntity.value
                        if (mediaEntity.value) {
                            item.value.mView.findViewById<FrameLayout>(R.id.rl_video).visibility = View.GONE
                            item.value.mView.findViewById<ImageView>(R.id.iv_default).visibility = View.VISIBLE
                        } else {
                            item.value.mView.findViewById<FrameLayout>(R.id.rl_video).visibility = View.VISIBLE
                            item.value.mView.findViewById<ImageView>(R.id.iv_default).visibility = View.GONE
                        }
                    }
                }
            }
            // While a dialog is showing, the room controller's copy of the local user is not
            // refreshed.
            if (dialogShowing) return
            // Here only an explicit true skips the refresh, so a missing config still updates the
            // local user in the controller.
            if (localUser?.onStage == false && appConfig?.roomConfigDTO?.mavatarAlwaysShow == true) return
            localUser?.let { roomController?.setRoomUser(it) }
        } else {
            if ("changeVideo" == mediaEntity.type) {
                mediaEntity.userIds?.forEach {
                    // toInt() throws NumberFormatException on a non-numeric id, which stops
                    // handling of the remaining ids.
                    userViewMap[it.toInt()]?.mRoomUserInfo?.closedVideo = mediaEntity.value
                    userViewMap[it.toInt()]?.mView?.findViewById<FrameLayout>(R.id.rl_video)?.visibility = if (mediaEntity.value) View.GONE else View.VISIBLE
                    userViewMap[it.toInt()]?.mView?.findViewById<ImageView>(R.id.iv_default)?.visibility = if (mediaEntity.value) View.VISIBLE else View.GONE
                    if (!mediaEntity.value) controller.muteRemoteVideoStream(it.toInt(), mediaEntity.value)
                    // The local user is matched by comparing string ids, so the id must be the
                    // decimal form of mUid.
                    if (it == mRepository.mUid.toString()) {
                        localUser?.closedVideo = mediaEntity.value
                        controller.muteLocalVideoStream(mediaEntity.value)
                        localUser?.let {
                            roomController?.setRoomUser(it)
                        }
                    }
                }
            } else if ("changeAudio" == mediaEntity.type) {
                mediaEntity.userIds?.forEachIndexed { index, s ->
                    userViewMap[s.toInt()]?.mRoomUserInfo?.mute = mediaEntity.value
                    userViewMap[s.toInt()]?.mView?.findViewById<ImageView>(R.id.iv_audio)?.setImageResource(if (userViewMap[s.toInt()]?.mRoomUserInfo?.mute == true) R.drawable.audio_close_icon else R.drawable.audio_icon)
                    if (!mediaEntity.value) controller.muteRemoteAudioStream(s.toInt(), mediaEntity.value)
                    if (s == mRepository.mUid.toString()) {
                        localUser?.mute = mediaEntity.value
                        controller.muteLocalAudioStream(mediaEntity.value)
                        localUser?.let {
                            roomController?.setRoomUser(it)
                        }
                    }
                }

            }
        }
    }

    fun handleAvatarMessage(message: String) {
        val avatarEntity = Gson().fromJson(message, RtmMessageAvatarEntity::class.java)
        // Unknown types are ignored.
        when (avatarEntity.type) {
            "toVideoArea" -> {
                removeVideoStatus(avatarEntity)
            }
            "toDragAndResize" -> {
                updateAvatarView(avatarEntity, false)
            }
            "toDelete" -> {
                onAvatarMessage(avatarEntity)
            }
            "removeAll" -> {
                removeAllAvatars()
            }
        }

    }

    /**
     * 移除所有头像视图
     */
    @Synchronized
    fun removeAllAvatars() {
        var mustChangeEncoder = false
        val iterator: MutableIterator<MutableMap.MutableEntry<Int, VideoItem>> = userViewMap.entries.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            // Hidden entries are removed from the list and laid out again. If the local user's
            // view is affected, the encoder is updated once after the loop rather than per item.
            if (hiddenVideoList.contains(item.value)) {
                hiddenVideoList.remove(item.value)
                layoutUserView(item.value.mView)
                if (item.value.mRoomUserInfo?.id == mRepository.mUid.toString()) mustChangeEncoder = true
            }
            // Entries not in activeUsers are taken off the whiteboard and removed from the board.
            // An entry can pass both checks and be laid out twice.
            if (!activeUsers.contains(item.value)) {
                layoutUserView(item.value.mView)
                (findCachedViewById(R.id.rl_whiteboard) as RelativeLayout).removeView(item.value.mView)
                removeBoardView(item.value)
                if (item.value.mRoomUserInfo?.id == mRepository.mUid.toString()) mustChangeEncoder = true
            }
        }
        adapter?.notifyDataSetChanged()
        videoAdapter?.notifyDataSetChanged()
        // The avatar strip is hidden only once no hidden videos remain.
        if (hiddenVideoList.size == 0) avatarContainer?.visibility = View.GONE
        if (mustChangeEncoder) updateVideoEncoderConfig()
        refreshRoomState(true)
    }

    override fun onUserOffline(uid: Int) {
        LogUtil.log("AGORA_LIVE", logTag, "onLastmileQuality quality:$uid")
    }

    @Synchronized
    fun removeWhiteboardView() {
        // @Synchronized covers only posting the runnable; the removal itself runs later on the
        // main thread, outside the lock.
        runOnUiThread(object : Runnable {
            override fun run() {
                if (localVideoView != null) {
                    (findCachedViewById(R.id.rl_whiteboard) as RelativeLayout).removeView(localVideoView)
                    localVideoView = null
                }
            }
        })
    }

    override fun onNetworkQuality(uid: Int, quality: Int) {
        LogUtil.log("AGORA_LIVE", logTag, "onLocalAudioStateChanged state:$uid error:$quality")
    }

}
