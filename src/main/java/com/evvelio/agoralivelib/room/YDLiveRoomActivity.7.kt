package com.evvelio.agoralivelib.room

import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.evvelio.agoralivelib.R
import com.evvelio.common.baseview.BaseActivity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.MainGroupInfoEntity
import com.evvelio.common.entity.RoomUserEntity
import com.evvelio.whiteboardlib.wedget.CustomSeekBarView
import com.evvelio.whiteboardlib.wedget.appliance.ApplianceToolsView
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorPicker
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorView
import com.google.gson.Gson
import app.callback2.ResultCallback2
import app.liveroom.api.RoomApi
import app.liveroom.api.RoomCallback
import app.liveroom.api.VideoAdapter
import app.core.common.network.NetworkMonitor
import app.prefs.LogUtil
import app.core.common.util.PrefsHelper
import app.rtc.events.RtcEventCallback
import app.dialog.TipDialog
import app.core.common.dialog.tip.OnTipDialogListener
import app.room.member.RoomGroupPopup
import app.room.member.RoomMemberPopup
import app.whiteboard.WhiteBoardFragment
import app.whiteboard.WhiteBoardListener
import app.whiteboard.dialog.SettingPopup
import app.ui.ToastUtils
import app.core.live.view.UserVideoView
import io.agora.rtc.IRtcEngineEventHandler
import kotlinx.android.synthetic.main.activity_yd_live_room.*

@Route(path = "/agoralivelib/YDLiveRoomActivity")
/**
 * 直播房间
 */
class YDLiveRoomActivity : BaseActivity(), RtcEventCallback, ApplianceToolsView.OnApplianceListener,
    ColorView.OnColorListener, SettingPopup.OnSettingListener, CustomSeekBarView.OnSeekListener, WhiteBoardListener,
    PrefsHelper.OnPrefsListener, OnTipDialogListener, ColorPicker.OnColorPickListener, NetworkMonitor.NetworkListener,
    RoomCallback, RoomGroupPopup.OnGroupListener {

    // 信息
    private var joinRoomInfo: JoinRoomResEntity? = null // 房间教室信息
    private var mainGroupInfo: MainGroupInfoEntity? = null
    // UI
    private var roomController: SettingPopup? = null // 课堂设置 dialog

    // 分组讨论
    private var groupManager: RoomMemberPopup? = null // 分组讨论 dialog
    private var adapterHelper: RoomGroupPopup? = null // 分组设置 dialog

    private var applianceState: WhiteBoardFragment = WhiteBoardFragment()
    private var roomApi: RoomApi? = null
    private var dialogShowing: Boolean = false
    private var exitDialog: TipDialog? = null
    private var localUser: RoomUserEntity? = null
    private var localVideoView: TextureView? = null
    private var rtcStats: IRtcEngineEventHandler.RtcStats? = null
    private var whiteboardWidth: Int = 0
    private var whiteboardHeight: Int = 0
    private var scaleFactor: Float = 0f
    private var videoAdapter: VideoAdapter? = null
    private var activeUsers: ArrayList<UserVideoView> = ArrayList()
    private var userViewMap: HashMap<Int, UserVideoView> = HashMap()
    private var lastState: Int = 0
    private var canManage: Boolean = false
    private var logTag: String? = null

    companion object

    @Synchronized
    fun updateAvatarView(info: RtmMessageAvatarEntity, isRotate: Boolean = false) {
        // userViewMap is keyed by Int uid, while info.uid is a String. A uid that is not numeric
        // makes toInt() throw here and at line 83.
        val userInfo: UserVideoView? = userViewMap[info.uid?.toInt()]
        userInfo?.let { user ->
            getController().muteRemoteVideoStream(info.uid!!.toInt(), false)
            if (activeUsers.contains(userInfo)) {
                activeUsers.remove(userInfo)
                videoAdapter?.notifyDataSetChanged()
            }
            // A View can have only one parent, and addView would throw if the window were still
            // attached elsewhere, so it is detached before rl_whiteboard re-adds it.
            if (user.mView.parent != null) {
                (user.mView.parent as ViewGroup).removeView(user.mView)
            }
            // When isRotate is true the window gets a fixed 320×180 size at info.coordinate;
            // otherwise it uses info.w, h, x and y. Any of these being null throws, because of the
            // !! operators.
            val params: FrameLayout.LayoutParams? =
                applianceState.getAvatarLayoutParams(
                    if (isRotate) 320f else info.w!!,
                    if (isRotate) 180f else info.h!!,
                    if (isRotate) info.coordinate?.x!! else info.x!!,
                    if (isRotate) info.coordinate?.y!! else info.y!!,
                    rl_whiteboard.width.toFloat(),rl_whiteboard.height.toFloat())
            // If no layout params come back, the window stays detached: it has already been taken
            // out of activeUsers and out of its old parent.
            if (params != null) {
                user.mView.layoutParams = params
                rl_whiteboard.addView(user.mView)
                // The inner video frame and the placeholder image are resized to the same width
                // and height as the outer window.
                val videoView: FrameLayout = user.mView.findViewById<FrameLayout>(R.id.rl_video)
                val layoutParams: ViewGroup.LayoutParams = videoView.layoutParams
                layoutParams.width = params.width
                layoutParams.height = params.height
                user.mView.findViewById<FrameLayout>(R.id.rl_video).layoutParams = layoutParams
                user.mView.findViewById<ImageView>(R.id.iv_default).layoutParams = RelativeLayout.LayoutParams(params.width, params.height)
                user.mView.postDelayed(VideoViewInvalidateRunnable(user, this@YDLiveRoomActivity, info, isRotate), 200)
            }
            // The encoder config is refreshed only when the moved window belongs to the local
            // user. The uids are compared as strings.
            if (info.uid == repository.mUid.toString()) {
                updateVideoEncoderConfig()
            }
        }
    }


    override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        LogUtil.log("AGORA_LIVE", logTag, "onRejoinChannelSuccess channel:" + channel + " uid:" + uid + " elapsed:" + elapsed)
        // Only the local user's rejoin triggers joining the room again.
        if (uid == repository.mUid) {
            joinRoomInfo?.let {
                roomApi?.joinRoomVariant(it.classCode, it.name) }
        }
    }

    fun handleGroupMessage(content: String) {
        LogUtil.log("AGORA_LIVE", logTag, "groupMessage content:" + content)
        val b = Gson().fromJson(content, GroupChangeEntity::class.java)
        // Unknown message types are ignored. "edit" and "create" are handled the same way.
        when (b.type) {
            "edit" -> {
                roomApi?.fetchRoom()
                groupManager?.setGroupMode(true)
            }
            "delete" -> {
                // Deleting groups sets the room status to 1, drops the main group info and
                // disables every entry.
                joinRoomInfo?.setRoomStatus(1)
                mainGroupInfo = null
                setAllEntriesEnabled(false)
                groupManager?.setGroupMode(false)
            }
            "create" -> {
                roomApi?.fetchRoom()
                groupManager?.setGroupMode(true)
            }
            "discuss-start" ->
                roomApi?.fetchGroupInfo(object : ResultCallback2<MainGroupInfoEntity> {
                    override fun onSuccess(data: MainGroupInfoEntity) {
                        // The timer mode and end timestamp from the message are applied only when
                        // the user is in a group.
                        if (isInGroup()) {
                            joinRoomInfo?.timerMode = b.timerMode
                            joinRoomInfo?.expectEndTimestamp = b.expectEndTimestamp
                            forwardClassEnd()
                        }
                        // 显示提示
                        ToastUtils.showString(getString(R.string.live_discuss_start))
                        // A null groupId or a groupId of "0" means the user has no group, so no
                        // answers are fetched.
                        if (localUser?.groupId != null && localUser?.groupId != "0" && !isInGroup()) {
                            roomApi?.fetchStudentAnswers(localUser?.groupId?.toLong())
                        }
                    }
                })
            "discuss-pause" -> {
                if (dialogShowing) {
                    adapterHelper?.dismiss()
                }
                // 显示提示
                ToastUtils.showString(getString(R.string.live_discuss_pause))
                // Managers stay where they are. Everyone else returns to the main room and then
                // leaves the RTM channel, in that order.
                if (canManage) {
                    return
                }
                joinRoomInfo?.let {
                    roomApi?.backToMainRoom(it.classCode, it.name) }
                // 离开频道
                worker().rtmManager.leaveChannel2(null)
            }
            else -> { }
        }
    }

    /**
     *
     * @description: isMute 为 true 时禁音全部非主持人用户，否则禁音 uid 对应的用户
     */
    fun updateAudioMute(isMute: Boolean, uid: Int = 0) {
        // Muting does nothing unless this user can manage the room.
        if (canManage) {
            if (isMute) {
                for ((_, value) in userViewMap) {
                    // HOST users are never muted by the mute-all path.
                    if (value.mRoomUserInfo.role != "HOST") {
                        value.mRoomUserInfo.mute = true
                        // For the local user, muting also removes write permission, hides the tool
                        // panel and makes the whiteboard read-only. The continue then skips the
                        // remote-only steps: the audio icon and muteRemoteVideoStream.
                        if (value.mUid == repository.mUid) {
                            value.mRoomUserInfo.canWrite = false
                            changeUserMedia(repository.mUid, true, false)
                            localUser?.mute = true
                            localUser?.let {
                                roomController?.setRoomUser(it)
                                roomController?.updateAudio(repository.mUid, localUser?.mute!!, false)
                            }
                            userViewMap[repository.mUid]?.let { user ->
                                user.mRoomUserInfo?.canWrite = false
                                localUser?.canWrite = false
                                user.mView.findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
                            }
                            toggleToolPanel(false)
                            applianceState.setWritable(false)
                            continue
                        }
                        value.mView.findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_close_icon)
                        getController().muteRemoteVideoStream(value.mUid, true)
                    }
                }
            } else {
                when(uid){
                    // uid 为 0 时不处理
                    0 -> { }
                    repository.mUid -> {
                        userViewMap.get(repository.mUid)?.let { userVideoView ->
                            userVideoView.mRoomUserInfo?.canWrite = false
                        }
                        changeUserMedia(repository.mUid, true, false)
                        localUser?.mute = true
                        localUser?.let {
                            roomController?.setRoomUser(it)
                            roomController?.updateAudio(repository.mUid, localUser?.mute!!, false)
                        }
                        userViewMap.get(repository.mUid)?.let {
                            it.mRoomUserInfo?.canWrite = false
                            localUser?.canWrite = false
                            it.mView.findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE }
                        toggleToolPanel(false)
                        applianceState.setWritable(false)
                    }
                    else -> {
                        val infor = userViewMap.get(uid)
                        infor?.let {
                            it.mView?.findViewById<ImageView>(R.id.iv_audio)?.setImageResource(R.drawable.audio_close_icon)
                        }
                        getController().muteRemoteVideoStream(uid, true)
                    }
                }
            }
        }
    }

    /**
     *
     * @description: 更新本地用户的媒体状态
     */
    override fun onVideoChanged(open: Boolean?) {
        // A null value for open throws.
        changeUserMedia(repository.mUid, open!!, true)
    }


    override fun onLayoutChanged() {
        roomController?.setEnabled2(true)
        // The room state is forwarded again after 300 ms, but only when lastState is above 0 and
        // there is no local video view.
        if (lastState > 0 && localVideoView == null)
            uiHandler().postDelayed({ forwardRoomState(getRoomState()) }, 300)
    }

    /**
     *
     * @description: 根据房间信息初始化窗口
     */
    fun restoreWindows() {
        // Windows are restored 2000 ms later, not immediately.
        rl_whiteboard.postDelayed({
            joinRoomInfo?.windows?.let { windows ->
                for (column in windows) {
                    // A window with zero or negative width or height is sent with the flag false
                    // through forwardAvatarUpdate. Any other window goes to forwardAvatarState
                    // with the flag true. A null width or height throws.
                    if (column.width!! <= 0f || column.height!! <= 0f) {
                        forwardAvatarUpdate(RtmMessageAvatarEntity("toDragAndResize", column.id, false,
                            null, null, column.x, column.y, column.width, column.height))
                    } else {
                        forwardAvatarState(RtmMessageAvatarEntity("toDragAndResize", column.id, true,
                            null, null, column.x, column.y, column.width, column.height), false)
                    }
                }
            }
        }, 2000)
    }

    /**
     *
     * @description: 更新白板大小
     */
    fun updateWhiteboardSize() {
        // This is the width/height ratio. A view height of 0 makes it Infinity or NaN.
        val whiteBoardViewScale = rl_whiteboard.width / rl_whiteboard.height.toFloat()
        joinRoomInfo?.let {
            // The view is narrower than the room's scale here, so the full width is kept and the
            // height is derived. For example, with a 1200×900 view and a scale of 16/9, the height
            // becomes 1200 / 1.78 ≈ 675.
            if (whiteBoardViewScale < it.getScale()) {
                whiteboardHeight = (rl_whiteboard.width / it.getScale()).toInt()
                whiteboardWidth = rl_whiteboard.width
            } else if (whiteBoardViewScale > it.getScale()) {
                whiteboardHeight = (rl_whiteboard.height / it.getScale()).toInt()
                whiteboardWidth = rl_whiteboard.height
            } else {
                whiteboardHeight = rl_whiteboard.height
                whiteboardWidth = rl_whiteboard.width
                val layoutParams: ViewGroup.LayoutParams = RelativeLayout.LayoutParams((rl_whiteboard.width), rl_whiteboard.height)
            }
        }
    }

    override fun onConfirm() {
        onMessage(null)
        exitDialog?.dismiss()
    }
  }
